/*
 * Returns one page of notebooks together with a more flag and a next string for continuing the
 * query. The Builder collects the three values, and build passes them to the constructor in order,
 * which yields a response with getters only.
 */
package com.lansavio.notesapi.v1.models;

import java.util.List;

public class FindNotebooksResponseDto {

    private List<NotebookDto> m_notebooks;
    /**
     * Boxed, so a response built without a call to setMore reports null rather than false.
     */
    private Boolean m_more;
    private String m_next;

    /**
     * The notebook list is stored by reference, so it stays shared with whoever built the
     * response.
     */
    public FindNotebooksResponseDto(List<NotebookDto> notebooks, Boolean more, String next) {
        m_notebooks = notebooks;
        m_more = more;
        m_next = next;
    }

    public List<NotebookDto> getNotebooks() {
        return m_notebooks;
    }

    public Boolean getMore() {
        return m_more;
    }

    public String getNext() {
        return m_next;
    }

    public static class Builder {

        private List<NotebookDto> m_notebooks = null;
        private Boolean m_more = null;
        private String m_next = null;

        public List<NotebookDto> getNotebooks() {
            return m_notebooks;
        }

        public void setNotebooks(List<NotebookDto> notebooks) {
            m_notebooks = notebooks;
        }

        public Boolean getMore() {
            return m_more;
        }

        public void setMore(Boolean more) {
            m_more = more;
        }

        public String getNext() {
            return m_next;
        }

        public void setNext(String next) {
            m_next = next;
        }

        public FindNotebooksResponseDto build() {
            return new FindNotebooksResponseDto(getNotebooks(), getMore(), getNext());
        }
    }
}
