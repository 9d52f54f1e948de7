/*
 * Bundle of the values that start a search feature, filled by one of three constructors: by
 * resource and query, by resource and a single reference, or by query with a serialized filter and
 * reference range title. Values never change after construction. Fields a constructor does not set
 * stay null, or false for the flag, and isNewEmptySearch relies on those nulls to spot arguments
 * that name nothing to search.
 */
package com.solvolio.commonlogos.search;

import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.search.SearchType;

/**
 * Object to hold all arguments that can be passed to the SearchFeature.
 * Convenience class that allows passing of fewer arguments around.
 */

public final class SearchFeatureArguments {
    private String m_resourceId;
    private String m_query;
    private SearchType m_searchType;
    private IDataTypeReference m_reference;
    private String m_filterSerialized;
    private String m_referenceRangeTitle;
    private boolean m_usePreviousButtonValues;

    public SearchFeatureArguments (String resourceId, String query, SearchType searchType, boolean usePreviousButtonValues) {
        m_resourceId = resourceId;
        m_query = query;
        m_searchType = searchType;
        m_usePreviousButtonValues = usePreviousButtonValues;
    }
    public SearchFeatureArguments (String resourceId, IDataTypeReference reference, boolean usePreviousButtonValues) {
        m_resourceId = resourceId;
        m_reference = reference;
        m_usePreviousButtonValues = usePreviousButtonValues;
    }
    public SearchFeatureArguments (String query, SearchType searchType, String filterSerialized, String referenceRangeTitle, boolean usePreviousButtonValues) {
        m_query = query;
        m_searchType = searchType;
        m_filterSerialized = filterSerialized;
        m_referenceRangeTitle = referenceRangeTitle;
        m_usePreviousButtonValues = usePreviousButtonValues;
    }

    public boolean isNewEmptySearch() {
        // The reference range title and the flag are not checked, so arguments holding only a
        // title, such as the third constructor with every other value null, still count as empty.
        return m_query == null && m_searchType == null && m_filterSerialized == null && m_resourceId == null && m_reference == null;
    }

    public String getResourceId() {
        return m_resourceId;
    }

    public String getQuery() {
        return m_query;
    }

    public SearchType getSearchType() {
        return m_searchType;
    }

    public IDataTypeReference getReference() {
        return m_reference;
    }

    public String getFilterSerialized() {
        return m_filterSerialized;
    }

    public String getReferenceRangeTitle() {
        return m_referenceRangeTitle;
    }

    public boolean isUsePreviousButtonValues() {
        return m_usePreviousButtonValues;
    }

    @Override
    public String toString() {
        // Lists every field for logging; m_reference appears through its own toString.
        return "SearchFeatureArguments{" +
                "m_resourceId='" + m_resourceId + '\'' +
                ", m_query='" + m_query + '\'' +
                ", m_searchType=" + m_searchType +
                ", m_reference=" + m_reference +
                ", m_filterSerialized='" + m_filterSerialized + '\'' +
                ", m_referenceRangeTitle='" + m_referenceRangeTitle + '\'' +
                ", m_usePreviousButtonValues=" + m_usePreviousButtonValues +
                '}';
    }
}
