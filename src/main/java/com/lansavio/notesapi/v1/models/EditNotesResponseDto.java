/*
 * Reports a note edit as one ServiceResultOfT per entry, each wrapping a NoteDto. The Builder
 * stores the list until build passes that same reference to the constructor, so the finished
 * response has only a getter and no way to replace the list.
 */
package com.lansavio.notesapi.v1.models;

import com.lansavio.facility.ServiceResultOfT;

import java.util.List;

public class EditNotesResponseDto {

    private List<ServiceResultOfT<NoteDto>> m_results;

    public EditNotesResponseDto(List<ServiceResultOfT<NoteDto>> results) {
        m_results = results;
    }

    public List<ServiceResultOfT<NoteDto>> getResults() {
        return m_results;
    }

    public static class Builder {

        private List<ServiceResultOfT<NoteDto>> m_results = null;

        public List<ServiceResultOfT<NoteDto>> getResults() {
            return m_results;
        }

        public void setResults(List<ServiceResultOfT<NoteDto>> results) {
            m_results = results;
        }

        public EditNotesResponseDto build() {
            return new EditNotesResponseDto(getResults());
        }
    }
}
