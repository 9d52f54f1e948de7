/*
 * Forwards a chosen search type to the attached receiver. If no receiver is set, the call does
 * nothing.
 */
package com.solvolio.commonlogos.search.searchtype

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.digitallibrary.search.SearchType

class SearchTypePresenter: CoroutineScopeBase() {

    var searchTypeReceiver: ISearchTypeReceiver? = null

    fun setSearchType(searchType: SearchType){
        searchTypeReceiver?.setSearchType(searchType)
    }
}
