package com.lansavio.notesapi.v1.models;

/**
 * A facet term.
 */
public class NoteFacetTermDto {

    /**
     * Count is a boxed Integer and may be null, so unboxing it without a check can throw.
     */
    private String m_value;
    private String m_label;
    private Integer m_count;

    public NoteFacetTermDto(
            String value,
            String label,
            Integer count) {
        m_value = value;
        m_label = label;
        m_count = count;
    }


    /**
     * The value of the term.
     */
    public String getValue() {
        return m_value;
    }

    /**
     * The label of the term.
     */
    public String getLabel() {
        return m_label;
    }

    /**
     * The frequency.
     */
    public Integer getCount() {
        return m_count;
    }



    /**
     * Each build call makes a new instance from the current state, so one builder can produce
     * several terms.
     */
    public static class Builder {

        private String m_value = null;
        private String m_label = null;
        private Integer m_count = null;

        /**
         * The value of the term.
         */
        public String getValue()
        {
            return m_value;
        }

        /**
         * @see Builder#getValue
         */
        public void setValue(String value)
        {
            m_value = value;
        }

        /**
         * The label of the term.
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
         * The frequency.
         */
        public Integer getCount()
        {
            return m_count;
        }

        /**
         * @see Builder#getCount
         */
        public void setCount(Integer count)
        {
            m_count = count;
        }


        /**
         * Builds a instance of NoteFacetTermDto.
         *
         * @see NoteFacetTermDto
         */
        public NoteFacetTermDto build()
        {
            // Argument order must match the constructor: value, label, count. Swapping value and
            // label would still compile.
            return new NoteFacetTermDto(
                getValue(),
                getLabel(),
                getCount()
            );
        }
    }
}
