/*
 * Describes one search filter as a label, a URL parameter name and value, a search type and a
 * user-collection flag. It converts to and from a parameter-dictionary string and JSON, and
 * appends itself to a URL as a parameter. It is ordered, compared and hashed by label, name and
 * value only.
 */
package com.solvolio.digitallibrary.search;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.HashCodeUtility;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.UriUtility;
import com.solvolio.utility.net.UrlPathBuilder;

@KeepForProguard
public class SearchFilterItem implements Comparable<SearchFilterItem> {
    public static final String PARAM_RESOURCES = "resources";
    private final String m_label;
    private final String m_name;
    private final String m_value;
    private final Boolean m_isUserCollection;
    private SearchType m_searchType;

    /**
     * Reverses saveToString using the same keys; a missing isUserCollection parses as false.
     */
    public static SearchFilterItem restoreFromString(String text) {
        ParametersDictionary parametersDictionary = new ParametersDictionary(text);
        return new SearchFilterItem(parametersDictionary.get("label"), parametersDictionary.get("paramName"),
                parametersDictionary.get("paramValue"), SearchType.parse(parametersDictionary.get("searchType")),
                Boolean.parseBoolean(parametersDictionary.get("isUserCollection")));
    }

    public SearchFilterItem(@JsonProperty("label") String label,
                            @JsonProperty("paramName") String name,
                            @JsonProperty("paramValue") String value,
                            @JsonProperty("searchType") SearchType searchType) {
        // Defaults isUserCollection to false.
        this(label, name, value, searchType, false);
    }

    @JsonCreator
    public SearchFilterItem(@JsonProperty("label") String label,
                            @JsonProperty("paramName") String name,
                            @JsonProperty("paramValue") String value,
                            @JsonProperty("searchType") SearchType searchType,
                            @JsonProperty("isUserCollection") Boolean isUserCollection) {
        m_label = label;
        m_name = name;
        m_value = value;
        m_searchType = searchType;
        m_isUserCollection = isUserCollection;
    }

    public String getLabel() {
        return m_label;
    }

    public String getParamName() {
        return m_name;
    }

    public String getParamValue() {
        return m_value;
    }

    public boolean isUserCollection() {
        return m_isUserCollection;
    }

    public void appendParameter(UrlPathBuilder builder) {
        // An empty name or value adds nothing to the URL; otherwise the value is path-encoded
        // before it is appended.
        if (m_name.length() == 0 || m_value.length() == 0) {
            return;
        }
        String encodedValue = UriUtility.encodePathFragment(m_value);
        builder.appendParameter(m_name, encodedValue);
    }

    public boolean isValid() {
        // A resource-list filter with a value is valid only when a colon appears after the first
        // character, so "a:b" passes but ":b" and "ab" fail; label and search type are not checked
        // in that case.
        if (isResourceList() && m_value != null) {
            return m_value.indexOf(':') > 0;
        }

        // Any other filter, including a resource list with a null value, needs a non-empty label
        // and a search type.
        return !StringUtility.isNullOrEmpty(m_label) && m_searchType != null;
    }

    public boolean isResourceList() {
        return PARAM_RESOURCES.equals(m_name);
    }

    @Override
    public int compareTo(SearchFilterItem other) {
        // A null item sorts before any item.
        if (other == null) {
            return 1;
        }

        // Ordering is by label, then parameter name, then value; the search type and the
        // user-collection flag never affect it.
        int cmp = StringUtility.compare(this.m_label, other.m_label);
        if (cmp == 0) {
            cmp = this.m_name.compareTo(other.m_name);
        }
        if (cmp == 0) {
            cmp = this.m_value.compareTo(other.m_value);
        }
        return cmp;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (this == other) {
            return true;
        }

        if (!(other instanceof SearchFilterItem)) {
            return false;
        }

        // Equality follows compareTo, so it ignores the search type and the user-collection flag,
        // which keeps it consistent with hashCode's three fields.
        return compareTo((SearchFilterItem)other) == 0;
    }

    @Override
    public int hashCode() {
        return HashCodeUtility.combineHashCodes(m_label.hashCode(), m_name.hashCode(), m_value.hashCode());
    }

    public String saveToString() {
        // searchType and isUserCollection are written with toString, so both must be non-null
        // here.
        return new ParametersDictionary("label", m_label, "paramName", m_name, "paramValue", m_value,
                "searchType", m_searchType.toString(), "isUserCollection", m_isUserCollection.toString()).toString();
    }

    public SearchType getSearchType() {
        return m_searchType;
    }
    /**
     * The search type is outside equality and hashing, so changing it does not move the item
     * within hashed collections.
     */
    public void setSearchType(SearchType searchType) { m_searchType = searchType; }

    @Override
    public String toString() {
        // Returns only the label, for display.
        return m_label;
    }
}
