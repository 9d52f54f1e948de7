/*
 * Pairs a list's heading with the rows shown under it.
 */
package com.solvolio.commonlogos.homepage.addcard.model

data class AddCardListInfo(val listTitle: String, val addCardRows: List<IAddCardRow>)
