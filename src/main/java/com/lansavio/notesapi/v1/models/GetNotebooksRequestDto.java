/*
 * Request for notebooks, selected by notebook ids and by document ids, with a list of
 * NotebookField values; the three lists are fixed at construction and any of them may be null.
 */
package com.lansavio.notesapi.v1.models;

import java.util.List;

public class GetNotebooksRequestDto
{
    /**
     * Stores each argument as given, with no copying or null checks, so a caller that later
     * changes a passed list changes this request too.
     */
    public GetNotebooksRequestDto(List<String> ids, List<String> documentIds, List<NotebookField> notebookFields)
    {
        m_ids = ids;
        m_documentIds = documentIds;
        m_notebookFields = notebookFields;
    }

    private List<String> m_ids;
    private List<String> m_documentIds;
    private List<NotebookField> m_notebookFields;

    public List<String> getIds() { return m_ids; }
    public List<String> getDocumentIds() { return m_documentIds; }
    public List<NotebookField> getNotebookFields() { return m_notebookFields; }

    public static class Builder
    {
        private List<String> m_ids = null;
        private List<String> m_documentIds = null;
        private List<NotebookField> m_notebookFields = null;

        public List<String> getIds() { return m_ids; }
        public void setIds(List<String> ids) { m_ids = ids; }
        public List<String> getDocumentIds() { return m_documentIds; }
        public void setDocumentIds(List<String> documentIds) { m_documentIds = documentIds; }
        public List<NotebookField> getNotebookFields() { return m_notebookFields; }
        public void setNotebookFields(List<NotebookField> notebookFields) { m_notebookFields = notebookFields; }

        /**
         * Passes the three builder values in constructor order: ids, document ids, then notebook
         * fields; any setter not called yields null.
         */
        public GetNotebooksRequestDto build()
        {
            return new GetNotebooksRequestDto(
                getIds(),
                getDocumentIds(),
                getNotebookFields());
        }
    }
}
