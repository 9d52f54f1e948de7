/*
 * Holds the result list for a notes-by-id request, each entry a ServiceResultOfT typed to NoteDto,
 * set once at construction.
 */
package com.lansavio.notesapi.v1.models;

import com.lansavio.facility.ServiceResultOfT;

import java.util.List;

public class GetNotesResponseDto
{
    public GetNotesResponseDto(List<ServiceResultOfT<NoteDto>> results)
    {
        m_results = results;
    }

    private List<ServiceResultOfT<NoteDto>> m_results;

    public List<ServiceResultOfT<NoteDto>> getResults() { return m_results; }

    public static class Builder
    {
        private List<ServiceResultOfT<NoteDto>> m_results = null;

        public List<ServiceResultOfT<NoteDto>> getResults() { return m_results; }
        public void setResults(List<ServiceResultOfT<NoteDto>> results) { m_results = results; }

        /**
         * Passes the builder's current list reference; with no setResults call the response holds
         * null rather than an empty list.
         */
        public GetNotesResponseDto build()
        {
            return new GetNotesResponseDto(
                getResults());
        }
    }
}
