/*
 * Holds one saved search as raw strings for text, type and filter, plus an optional reference
 * range. The filter string is kept as given for storage and matching, and is also parsed once into
 * a SearchFilterItem that isValid consults. Sorting compares the text, then the filter string,
 * then the type string, and ignores the range.
 */
package com.solvolio.commonlogos.search;

import com.solvolio.digitallibrary.search.SearchFilterItem;
import com.solvolio.digitallibrary.search.SearchType;

import java.util.List;

/**
 * Information for a single saved search.
 */

public class SavedSearchTerm implements Comparable <SavedSearchTerm> {
    private final String m_text;
    private final String m_type;
    private final String m_filterAsString;
    private final SearchFilterItem m_searchFilter;
    private final ReferenceRange m_referenceRange;

    public SavedSearchTerm(final String text, final String type, final String savedFilter, final ReferenceRange searchReferences) {
        m_text = text;
        m_type = type;
        m_filterAsString = savedFilter;
        // Store the filter as a filter item for easier use.
        m_searchFilter = SearchFilterItem.restoreFromString(savedFilter);

        m_referenceRange = searchReferences;
    }

    public String getSearchText() {
        return m_text;
    }

    public String getSearchTypeAsString() {
        return m_type;
    }

    public SearchFilterItem getSearchFilter() {
        return  m_searchFilter;
    }

    /**
     * Parses the stored type string on every call rather than caching the result.
     */
    public SearchType getSearchType() { return SearchType.parse(m_type); }

    public String getSearchFilterAsString() {
        return m_filterAsString;
    }

    public String getSearchRangeTitle() {
        // Null, not an empty title, signals a term without a range; saveTerms checks
        // hasReferenceRange before calling this.
        if (m_referenceRange == null) return null;

        return m_referenceRange.getDisplayableTitle();
    }

    public List<String> getReferenceRangeStrings() {
        // Returns null without a range, as getSearchRangeTitle does.
        if (m_referenceRange == null) return null;

        return m_referenceRange.getReferenceStringList();
    }

    public ReferenceRange getReferenceRange() { return m_referenceRange; }

    public boolean hasReferenceRange() { return m_referenceRange != null; }

    public boolean isValid() {
        if (m_searchFilter.isValid()) return true;
        else return false;
    }

    @Override
    public int compareTo (SavedSearchTerm another) {
        int compare = m_text.compareTo(another.m_text);
        if (compare == 0) compare = m_filterAsString.compareTo(another.m_filterAsString);
        if (compare == 0) compare = m_type.compareTo(another.m_type);

        return compare;
    }
}
