/*
 * Asks a search for one facet: the NoteFacetField to group on and a term limit. The limit is a
 * boxed Integer stored without checks, so null, zero or a negative number all pass through
 * unchanged to whatever reads it.
 */
package com.lansavio.notesapi.v1.models;

/**
 * Defines a search request for a search index facet DTO.
 */
public class NoteFacetRequestDto {
    private NoteFacetField m_field;
    private Integer m_termLimit;

    public NoteFacetRequestDto(NoteFacetField field, Integer termLimit) {
        m_field = field;
        m_termLimit = termLimit;
    }

    public NoteFacetField getField() {
        return m_field;
    }

    public Integer getTermLimit() {
        return m_termLimit;
    }

    public static class Builder {

        private NoteFacetField m_field = null;
        private Integer m_termLimit = null;

        public NoteFacetField getField() {
            return m_field;
        }

        public void setField(NoteFacetField value) {
            m_field = value;
        }

        public Integer getTermLimit() {
            return m_termLimit;
        }

        public void setTermLimit(Integer value) {
            m_termLimit = value;
        }

        /**
         * Forwards the field and limit as last set, each null by default.
         */
        public NoteFacetRequestDto build() {
            return new NoteFacetRequestDto(getField(), getTermLimit());
        }
    }
}
