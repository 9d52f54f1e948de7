/*
 * Describes one attribute of a label: its name, type, whether it is required, its values and its
 * valid values. Instances come either from the five-argument constructor or from the Builder,
 * whose build passes its current settings to that constructor in declaration order. Only getters
 * are exposed, and no field is checked against another.
 */
package com.lansavio.notesapi.v1.models;

import java.util.List;

/**
 * A label attribute.
 */
public class NoteLabelAttributeDto {

    private String m_name;
    private String m_type;
    /**
     * Boxed Boolean: null means the requirement was not supplied, which is distinct from false.
     */
    private Boolean m_isRequired;
    /**
     * A list of strings, while validValues below is a single string; the two are carried
     * independently, and neither is derived from the other.
     */
    private List<String> m_values;
    private String m_validValues;

    public NoteLabelAttributeDto(
            String name,
            String type,
            Boolean isRequired,
            List<String> values,
            String validValues) {
        m_name = name;
        m_type = type;
        m_isRequired = isRequired;
        // The list is stored by reference, not copied, so later changes to the caller's list show
        // through getValues.
        m_values = values;
        m_validValues = validValues;
    }


    /**
     * The attribute name.
     */
    public String getName() {
        return m_name;
    }

    /**
     * The attribute type.
     */
    public String getType() {
        return m_type;
    }

    /**
     * Whether the attribute is required.
     */
    public Boolean getIsRequired() {
        return m_isRequired;
    }

    /**
     * The values.
     */
    public List<String> getValues() {
        return m_values;
    }

    /**
     * The valid values.
     */
    public String getValidValues() {
        return m_validValues;
    }



    /**
     * Starts with every field null, and build makes no checks, so an attribute built without
     * setName still has a null name.
     */
    public static class Builder {

        private String m_name = null;
        private String m_type = null;
        private Boolean m_isRequired = null;
        private List<String> m_values = null;
        private String m_validValues = null;

        /**
         * The attribute name.
         */
        public String getName()
        {
            return m_name;
        }

        /**
         * @see Builder#getName
         */
        public void setName(String name)
        {
            m_name = name;
        }

        /**
         * The attribute type.
         */
        public String getType()
        {
            return m_type;
        }

        /**
         * @see Builder#getType
         */
        public void setType(String type)
        {
            m_type = type;
        }

        /**
         * Whether the attribute is required.
         */
        public Boolean getIsRequired()
        {
            return m_isRequired;
        }

        /**
         * @see Builder#getIsRequired
         */
        public void setIsRequired(Boolean isRequired)
        {
            m_isRequired = isRequired;
        }

        /**
         * The values.
         */
        public List<String> getValues()
        {
            return m_values;
        }

        /**
         * @see Builder#getValues
         */
        public void setValues(List<String> values)
        {
            m_values = values;
        }

        /**
         * The valid values.
         */
        public String getValidValues()
        {
            return m_validValues;
        }

        /**
         * @see Builder#getValidValues
         */
        public void setValidValues(String validValues)
        {
            m_validValues = validValues;
        }


        /**
         * Builds a instance of NoteLabelAttributeDto.
         *
         * @see NoteLabelAttributeDto
         */
        public NoteLabelAttributeDto build()
        {
            // Passes the same list reference the Builder holds, so instances built from one
            // Builder share that list.
            return new NoteLabelAttributeDto(
                getName(),
                getType(),
                getIsRequired(),
                getValues(),
                getValidValues()
            );
        }
    }
}
