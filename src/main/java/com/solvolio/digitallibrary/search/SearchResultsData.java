/*
 * Bundles an array of results with the query and type that produced them, plus the filter, start
 * and limit; those three setters are package-private, so only code in this package can change
 * them.
 */
package com.solvolio.digitallibrary.search;

import com.solvolio.utility.KeepForProguard;

@KeepForProguard
public class SearchResultsData {
    public SearchResultData[] results;
    public String query;
    public String type;

    private SearchFilterItem m_searchFilter;
    private int m_start;
    private int m_limit;

    public SearchFilterItem getFilter() {
        return m_searchFilter;
    }

    void setFilter(SearchFilterItem filter) {
        m_searchFilter = filter;
    }

    public int getStart() {
        return m_start;
    }

    void setStart(int start) {
        m_start = start;
    }

    public int getLimit() {
        return m_limit;
    }

    void setLimit(int limit) {
        m_limit = limit;
    }

}
