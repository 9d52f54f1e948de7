package com.solvolio.commonlogos.homepage.addcard.model

/**
 * Like IAddCardRow, but it also reports on/off state so the row can show a toggle.
 */
interface IAddSectionRow {
    fun getTitle(): String?
    fun action()
    fun isActive(): Boolean
}
