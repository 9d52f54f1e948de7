package com.lansavio.notesapi.v1.models;

import java.util.List;

/**
 * A collection of labels.
 */
public class NoteLabelsDto {

    /**
     * Null when never set, which is not the same as an empty list.
     */
    private List<NoteLabelDto> m_items;

    public NoteLabelsDto(
            List<NoteLabelDto> items) {
        m_items = items;
    }


    /**
     * The collection of items.
     */
    public List<NoteLabelDto> getItems() {
        return m_items;
    }



    /**
     * Single-field builder; build with nothing set gives an instance whose items are null.
     */
    public static class Builder {

        private List<NoteLabelDto> m_items = null;

        /**
         * The collection of items.
         */
        public List<NoteLabelDto> getItems()
        {
            return m_items;
        }

        /**
         * @see Builder#getItems
         */
        public void setItems(List<NoteLabelDto> items)
        {
            m_items = items;
        }


        /**
         * Builds a instance of NoteLabelsDto.
         *
         * @see NoteLabelsDto
         */
        public NoteLabelsDto build()
        {
            return new NoteLabelsDto(
                getItems()
            );
        }
    }
}
