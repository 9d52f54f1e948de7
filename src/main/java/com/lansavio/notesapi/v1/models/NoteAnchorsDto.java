/*
 * Wraps a list of NoteAnchorDto items. The constructor and the Builder store the list reference
 * itself, so later changes to that list show through getItems, and a null list stays null.
 */
package com.lansavio.notesapi.v1.models;

import java.util.List;

/**
 * Defines an anchors DTO.
 */
public class NoteAnchorsDto {

    private List<NoteAnchorDto> m_items;

    public NoteAnchorsDto(List<NoteAnchorDto> items) {
        m_items = items;
    }

    public List<NoteAnchorDto> getItems() {
        return m_items;
    }

    public static class Builder {

        private List<NoteAnchorDto> m_items = null;

        public List<NoteAnchorDto> getItems() {
            return m_items;
        }

        public void setItems(List<NoteAnchorDto> value) {
            m_items = value;
        }

        public NoteAnchorsDto build() {
            return new NoteAnchorsDto(getItems());
        }
    }
}
