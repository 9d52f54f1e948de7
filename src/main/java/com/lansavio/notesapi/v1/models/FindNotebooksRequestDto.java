/*
 * Describes a paged notebook query: the sort order, whether to search trashed notebooks, which
 * NotebookField values to return, a page size, a next string and the user's language. Its Builder
 * accepts those six values in any order, and build passes them by position to the constructor. The
 * result is a request that offers only getters.
 */
package com.lansavio.notesapi.v1.models;

import java.util.List;

public class FindNotebooksRequestDto {

    private NotebookSort m_sort;
    /**
     * Boxed Boolean, so an unset value stays null instead of turning into false.
     */
    private Boolean m_isTrashed;
    private List<NotebookField> m_notebookFields;
    /**
     * The number of notebooks to be returned.
     */
    private Integer m_limit;
    /**
     * Carried through unchanged; this class does not parse or check its contents.
     */
    private String m_next;
    private String m_userLanguage;

    /**
     * Each argument is stored by reference with no range check, so a limit that is null, zero or
     * negative passes through unchanged.
     */
    public FindNotebooksRequestDto(NotebookSort sort, Boolean isTrashed, List<NotebookField> notebookFields, 
        Integer limit, String next, String userLanguage) {
        m_sort = sort;
        m_isTrashed = isTrashed;
        m_notebookFields = notebookFields;
        m_limit = limit;
        m_next = next;
        m_userLanguage = userLanguage;
    }

    public NotebookSort getSort() {
        return m_sort;
    }

    public Boolean getIsTrashed() {
        return m_isTrashed;
    }

    public List<NotebookField> getNotebookFields() {
        return m_notebookFields;
    }

    public Integer getLimit() {
        return m_limit;
    }

    public String getNext() {
        return m_next;
    }

    public String getUserLanguage() {
        return m_userLanguage;
    }

    public static class Builder {

        private NotebookSort m_sort = null;
        private Boolean m_isTrashed = null;
        private List<NotebookField> m_notebookFields = null;
        private Integer m_limit = null;
        private String m_next = null;
        private String m_userLanguage = null;

        public NotebookSort getSort() {
            return m_sort;
        }

        public void setSort(NotebookSort sort) {
            m_sort = sort;
        }

        public Boolean getIsTrashed() {
            return m_isTrashed;
        }

        public void setIsTrashed(Boolean isTrashed) {
            m_isTrashed = isTrashed;
        }

        public List<NotebookField> getNotebookFields() {
            return m_notebookFields;
        }

        public void setNotebookFields(List<NotebookField> notebookFields) {
            m_notebookFields = notebookFields;
        }

        public Integer getLimit() {
            return m_limit;
        }

        public void setLimit(Integer limit) {
            m_limit = limit;
        }

        public String getNext() {
            return m_next;
        }

        public void setNext(String next) {
            m_next = next;
        }

        public String getUserLanguage() {
            return m_userLanguage;
        }

        public void setUserLanguage(String userLanguage) {
            m_userLanguage = userLanguage;
        }

        /**
         * The argument order here must match the constructor's parameter order, so adding a field
         * means updating the Builder fields and both of these lists together.
         */
        public FindNotebooksRequestDto build() {
            return new FindNotebooksRequestDto(getSort(), getIsTrashed(), getNotebookFields(), getLimit(), getNext(), 
                getUserLanguage());
        }
    }
}
