/*
 * Reading-panel arguments that carry a search's query, type, filter and reference range.
 */
package com.solvolio.digitallibrary.search;

import com.solvolio.commonlogos.reading.ReadingPanelArguments;
import com.solvolio.commonlogos.search.ReferenceRange;

import java.util.Objects;

public class SearchSettings extends ReadingPanelArguments {
    public String searchQuery;
    public SearchType searchType;
    public SearchFilterItem searchFilter;
    public ReferenceRange referenceRange;
    public String referenceRangeTitle;
    public String referenceRangeURL;
    public boolean hitContext;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SearchSettings)) return false;
        SearchSettings that = (SearchSettings) o;
        // Equality uses the query, type, filter and range title only, ignoring the range itself,
        // its URL and hitContext. hashCode uses just the query, which equal settings always share.
        return searchQuery.equals(that.searchQuery) &&
                searchType == that.searchType &&
                searchFilter.equals(that.searchFilter) &&
                Objects.equals(referenceRangeTitle, that.referenceRangeTitle);
    }

    @Override
    public int hashCode() {
        return Objects.hash(searchQuery);
    }
}
