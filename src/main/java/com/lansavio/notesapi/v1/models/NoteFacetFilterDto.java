/*
 * Describes one facet filter for a search: the NoteFacetField to filter on, plus a single value
 * and a list of values. Both value forms are stored side by side, and nothing here checks that
 * exactly one is set, so either, both or neither may be present. The Builder sets each part by
 * name, and build passes them to the constructor as field, value, values.
 */
package com.lansavio.notesapi.v1.models;

import java.util.List;

/**
 * Defines a search filter facet DTO.
 */
public class NoteFacetFilterDto {

    private NoteFacetField m_field;
    private String m_value;
    private List<String> m_values;

    public NoteFacetFilterDto(NoteFacetField field, String value, List<String> values) {
        m_field = field;
        m_value = value;
        m_values = values;
    }

    public NoteFacetField getField() {
        return m_field;
    }

    public String getValue() {
        return m_value;
    }

    /**
     * Returns the caller's list itself, not a copy, so later changes to it show in this filter.
     */
    public List<String> getValues() {
        return m_values;
    }

    public static class Builder {

        private NoteFacetField m_field = null;
        private String m_value = null;
        private List<String> m_values = null;

        public NoteFacetField getField() {
            return m_field;
        }

        public void setField(NoteFacetField value) {
            m_field = value;
        }

        public String getValue() {
            return m_value;
        }

        public void setValue(String value) {
            m_value = value;
        }

        public List<String> getValues() {
            return m_values;
        }

        public void setValues(List<String> value) {
            m_values = value;
        }

        public NoteFacetFilterDto build() {
            return new NoteFacetFilterDto(getField(), getValue(), getValues());
        }
    }
}
