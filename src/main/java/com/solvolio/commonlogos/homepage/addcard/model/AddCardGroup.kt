/*
 * Base for a group that supplies an optional top and bottom row list.
 */
package com.solvolio.commonlogos.homepage.addcard.model

abstract class AddCardGroup {
    abstract fun getTopListInfo(): AddCardListInfo?
    abstract fun getBottomListInfo(): AddCardListInfo?
}
