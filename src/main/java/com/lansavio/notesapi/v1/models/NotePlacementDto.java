package com.lansavio.notesapi.v1.models;

/**
 * The placement of a note in a notebook.
 */
public class NotePlacementDto {

    private String m_notebookId;
    /**
     * Rank is a boxed Long and indent a boxed Integer; either may be null, so unbox them with
     * care.
     */
    private Long m_rank;
    private Integer m_indent;

    /**
     * Parameter order is notebookId, rank, indent.
     */
    public NotePlacementDto(
            String notebookId,
            Long rank,
            Integer indent) {
        m_notebookId = notebookId;
        m_rank = rank;
        m_indent = indent;
    }


    /**
     * The notebook that the note is in.
     */
    public String getNotebookId() {
        return m_notebookId;
    }

    /**
     * The rank within the notebook.
     */
    public Long getRank() {
        return m_rank;
    }

    /**
     * The indent within the notebook.
     */
    public Integer getIndent() {
        return m_indent;
    }



    /**
     * Builder with every field starting null; build passes them on without validation.
     */
    public static class Builder {

        private String m_notebookId = null;
        private Long m_rank = null;
        private Integer m_indent = null;

        /**
         * The notebook that the note is in.
         */
        public String getNotebookId()
        {
            return m_notebookId;
        }

        /**
         * @see Builder#getNotebookId
         */
        public void setNotebookId(String notebookId)
        {
            m_notebookId = notebookId;
        }

        /**
         * The rank within the notebook.
         */
        public Long getRank()
        {
            return m_rank;
        }

        /**
         * @see Builder#getRank
         */
        public void setRank(Long rank)
        {
            m_rank = rank;
        }

        /**
         * The indent within the notebook.
         */
        public Integer getIndent()
        {
            return m_indent;
        }

        /**
         * @see Builder#getIndent
         */
        public void setIndent(Integer indent)
        {
            m_indent = indent;
        }


        /**
         * Builds a instance of NotePlacementDto.
         *
         * @see NotePlacementDto
         */
        public NotePlacementDto build()
        {
            return new NotePlacementDto(
                getNotebookId(),
                getRank(),
                getIndent()
            );
        }
    }
}
