package com.lansavio.notesapi.v1.models;

import java.util.List;

/**
 * A facet.
 */
public class NoteFacetResponseDto {

    /**
     * Every field is a boxed type or reference with no default, so any of them can be null when a
     * Builder setter was never called.
     */
    private NoteFacetField m_field;
    private String m_label;
    private List<NoteFacetTermDto> m_terms;
    private Boolean m_more;

    /**
     * Stores the terms list by reference, so later changes to the caller's list show through
     * getTerms.
     */
    public NoteFacetResponseDto(
            NoteFacetField field,
            String label,
            List<NoteFacetTermDto> terms,
            Boolean more) {
        m_field = field;
        m_label = label;
        m_terms = terms;
        m_more = more;
    }


    /**
     * The field that this facet is based on.
     */
    public NoteFacetField getField() {
        return m_field;
    }

    /**
     * The label of the field.
     */
    public String getLabel() {
        return m_label;
    }

    /**
     * The top terms of the facet.
     */
    public List<NoteFacetTermDto> getTerms() {
        return m_terms;
    }

    /**
     * Whether there are more results than those returned.
     */
    public Boolean getMore() {
        return m_more;
    }



    /**
     * Mutable builder whose fields all start null; build does no validation, so missing values
     * pass straight through as nulls.
     */
    public static class Builder {

        private NoteFacetField m_field = null;
        private String m_label = null;
        private List<NoteFacetTermDto> m_terms = null;
        private Boolean m_more = null;

        /**
         * The field that this facet is based on.
         */
        public NoteFacetField getField()
        {
            return m_field;
        }

        /**
         * @see Builder#getField
         */
        public void setField(NoteFacetField field)
        {
            m_field = field;
        }

        /**
         * The label of the field.
         */
        public String getLabel()
        {
            return m_label;
        }

        /**
         * @see Builder#getLabel
         */
        public void setLabel(String label)
        {
            m_label = label;
        }

        /**
         * The top terms of the facet.
         */
        public List<NoteFacetTermDto> getTerms()
        {
            return m_terms;
        }

        /**
         * @see Builder#getTerms
         */
        public void setTerms(List<NoteFacetTermDto> terms)
        {
            m_terms = terms;
        }

        /**
         * Whether there are more results than those returned.
         */
        public Boolean getMore()
        {
            return m_more;
        }

        /**
         * @see Builder#getMore
         */
        public void setMore(Boolean more)
        {
            m_more = more;
        }


        /**
         * Builds a instance of NoteFacetResponseDto.
         *
         * @see NoteFacetResponseDto
         */
        public NoteFacetResponseDto build()
        {
            // Reads through the getters, so a subclass overriding a getter changes what gets
            // built.
            return new NoteFacetResponseDto(
                getField(),
                getLabel(),
                getTerms(),
                getMore()
            );
        }
    }
}
