/*
 * Carries a label's name together with its list of attribute descriptions. Instances are built
 * directly or through the Builder, whose build forwards both values to the constructor.
 */
package com.lansavio.notesapi.v1.models;

import java.util.List;

/**
 * A label.
 */
public class NoteLabelDto {

    private String m_name;
    private List<NoteLabelAttributeDto> m_attributes;

    public NoteLabelDto(
            String name,
            List<NoteLabelAttributeDto> attributes) {
        m_name = name;
        // Stored by reference without a copy; null and empty lists both pass through unchanged.
        m_attributes = attributes;
    }


    /**
     * The label name.
     */
    public String getName() {
        return m_name;
    }

    /**
     * Returns the same list instance given at construction, so a caller that mutates it also
     * changes this label's attributes.
     */
    public List<NoteLabelAttributeDto> getAttributes() {
        return m_attributes;
    }



    public static class Builder {

        private String m_name = null;
        private List<NoteLabelAttributeDto> m_attributes = null;

        /**
         * The label name.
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

        public List<NoteLabelAttributeDto> getAttributes()
        {
            return m_attributes;
        }

        /**
         * @see Builder#getAttributes
         */
        public void setAttributes(List<NoteLabelAttributeDto> attributes)
        {
            m_attributes = attributes;
        }


        /**
         * Builds a instance of NoteLabelDto.
         *
         * @see NoteLabelDto
         */
        public NoteLabelDto build()
        {
            // A name or attribute list that was never set arrives as null in the built label.
            return new NoteLabelDto(
                getName(),
                getAttributes()
            );
        }
    }
}
