/*
 * Holds the input for editing a set of notebooks: the ids to touch, the operation to apply, which
 * NotebookField values to return, and the user's language. The nested Builder is a mutable staging
 * area whose setters may be called in any order. build passes its four references to the
 * constructor, which yields a request with getters only.
 */
package com.lansavio.notesapi.v1.models;

import java.util.List;

public class EditNotebooksRequestDto {

    private List<String> m_ids;
    private NotebookOperationDto m_operation;
    private List<NotebookField> m_notebookFields;
    private String m_userLanguage;

    /**
     * Each argument is stored as given, with no null checks or copies, so a list passed in stays
     * shared with the caller and later changes to it show through the getters.
     */
    public EditNotebooksRequestDto(List<String> ids, NotebookOperationDto operation, List<NotebookField> notebookFields, 
        String userLanguage) {
        m_ids = ids;
        m_operation = operation;
        m_notebookFields = notebookFields;
        m_userLanguage = userLanguage;
    }

    public List<String> getIds() {
        return m_ids;
    }

    public NotebookOperationDto getOperation() {
        return m_operation;
    }

    public List<NotebookField> getNotebookFields() {
        return m_notebookFields;
    }

    public String getUserLanguage() {
        return m_userLanguage;
    }

    public static class Builder {

        private List<String> m_ids = null;
        private NotebookOperationDto m_operation = null;
        private List<NotebookField> m_notebookFields = null;
        private String m_userLanguage = null;

        public List<String> getIds() {
            return m_ids;
        }

        public void setIds(List<String> ids) {
            m_ids = ids;
        }

        public NotebookOperationDto getOperation() {
            return m_operation;
        }

        public void setOperation(NotebookOperationDto operation) {
            m_operation = operation;
        }

        public List<NotebookField> getNotebookFields() {
            return m_notebookFields;
        }

        public void setNotebookFields(List<NotebookField> notebookFields) {
            m_notebookFields = notebookFields;
        }

        public String getUserLanguage() {
            return m_userLanguage;
        }

        public void setUserLanguage(String userLanguage) {
            m_userLanguage = userLanguage;
        }

        /**
         * Any field that was never set goes through as null, so build on a fresh Builder yields a
         * request whose getters all return null.
         */
        public EditNotebooksRequestDto build() {
            return new EditNotebooksRequestDto(getIds(), getOperation(), getNotebookFields(), getUserLanguage());
        }
    }
}
