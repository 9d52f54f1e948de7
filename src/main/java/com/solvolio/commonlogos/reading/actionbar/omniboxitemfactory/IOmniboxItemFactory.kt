/*
 * Contract for omnibox sources: suspend lookup of items for input text, plus clear.
 */
package com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory

import com.solvolio.commonlogos.reading.actionbar.OmniboxListItem

interface IOmniboxItemFactory {
    suspend fun getItems(inputText: String): List<OmniboxListItem>
    fun clear()
}
