/*
 * Returns the outcome of a notebook edit as a list of ServiceResultOfT entries, each wrapping a
 * NotebookDto. The Builder lets the list be set first, and build then passes that same reference
 * to the constructor, so the response itself has no setters.
 */
package com.lansavio.notesapi.v1.models;

import com.lansavio.facility.ServiceResultOfT;

import java.util.List;

public class EditNotebooksResponseDto {

    private List<ServiceResultOfT<NotebookDto>> m_results;

    public EditNotebooksResponseDto(List<ServiceResultOfT<NotebookDto>> results) {
        m_results = results;
    }

    public List<ServiceResultOfT<NotebookDto>> getResults() {
        return m_results;
    }

    public static class Builder {

        private List<ServiceResultOfT<NotebookDto>> m_results = null;

        public List<ServiceResultOfT<NotebookDto>> getResults() {
            return m_results;
        }

        public void setResults(List<ServiceResultOfT<NotebookDto>> results) {
            m_results = results;
        }

        public EditNotebooksResponseDto build() {
            return new EditNotebooksResponseDto(getResults());
        }
    }
}
