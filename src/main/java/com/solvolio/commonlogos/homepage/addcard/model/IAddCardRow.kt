package com.solvolio.commonlogos.homepage.addcard.model

/**
 * A menu row with a title and an action run when it is chosen.
 */
interface IAddCardRow {
    fun getTitle(): String?
    fun action()
}
