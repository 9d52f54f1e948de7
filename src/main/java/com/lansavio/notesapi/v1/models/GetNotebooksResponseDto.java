/*
 * Carries the outcome of a notebooks request as a list of ServiceResultOfT values typed to
 * NotebookDto, set through the constructor or the Builder.
 */
package com.lansavio.notesapi.v1.models;

import com.lansavio.facility.ServiceResultOfT;

import java.util.List;

public class GetNotebooksResponseDto
{
    public GetNotebooksResponseDto(List<ServiceResultOfT<NotebookDto>> results)
    {
        m_results = results;
    }

    private List<ServiceResultOfT<NotebookDto>> m_results;

    public List<ServiceResultOfT<NotebookDto>> getResults() { return m_results; }

    public static class Builder
    {
        private List<ServiceResultOfT<NotebookDto>> m_results = null;

        public List<ServiceResultOfT<NotebookDto>> getResults() { return m_results; }
        public void setResults(List<ServiceResultOfT<NotebookDto>> results) { m_results = results; }

        /**
         * Returns a new response on each call; results stay null unless setResults was called
         * first.
         */
        public GetNotebooksResponseDto build()
        {
            return new GetNotebooksResponseDto(
                getResults());
        }
    }
}
