/*
 * Callback contract through which a chosen search type reaches a listener.
 */
package com.solvolio.commonlogos.search.searchtype

import com.solvolio.digitallibrary.search.SearchType

interface ISearchTypeReceiver {
    fun setSearchType(searchType: SearchType)
}
