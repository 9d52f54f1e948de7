/*
 * Describes where to move a note: a target notebook plus a position at the start, at the end, or
 * relative to another note's ID. All five values are nullable and pass unchanged from the
 * Builder's setters through build to the constructor. The class only carries these values; it
 * neither resolves the notes nor checks which positioning options are combined.
 */
package com.lansavio.notesapi.v1.models;

/**
 * Moves a note.
 */
public class NoteMoveOperationDto {

    private String m_notebookId;
    /**
     * Boxed Booleans, so each flag can be true, false, or null when not given.
     */
    private Boolean m_toStart;
    private Boolean m_toEnd;
    /**
     * Note IDs are kept as plain strings; nothing here confirms they belong to the notebook named
     * in notebookId.
     */
    private String m_beforeNoteId;
    private String m_afterNoteId;

    /**
     * Assigns in parameter order without checks. toStart and toEnd are both Boolean, and
     * beforeNoteId and afterNoteId are both String, so swapped arguments compile; the Builder
     * avoids that by naming each value.
     */
    public NoteMoveOperationDto(
            String notebookId,
            Boolean toStart,
            Boolean toEnd,
            String beforeNoteId,
            String afterNoteId) {
        m_notebookId = notebookId;
        m_toStart = toStart;
        m_toEnd = toEnd;
        m_beforeNoteId = beforeNoteId;
        m_afterNoteId = afterNoteId;
    }


    /**
     * The notebook to move to.
     */
    public String getNotebookId() {
        return m_notebookId;
    }

    /**
     * Move to the notebook's start.
     */
    public Boolean getToStart() {
        return m_toStart;
    }

    /**
     * Move to the notebook's end.
     */
    public Boolean getToEnd() {
        return m_toEnd;
    }

    /**
     * Before a note.
     */
    public String getBeforeNoteId() {
        return m_beforeNoteId;
    }

    /**
     * After a note.
     */
    public String getAfterNoteId() {
        return m_afterNoteId;
    }



    /**
     * Every field starts null. Setting, say, both toStart and toEnd to true is not rejected here
     * and is passed on as set.
     */
    public static class Builder {

        private String m_notebookId = null;
        private Boolean m_toStart = null;
        private Boolean m_toEnd = null;
        private String m_beforeNoteId = null;
        private String m_afterNoteId = null;

        /**
         * The notebook to move to.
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
         * Move to the notebook's start.
         */
        public Boolean getToStart()
        {
            return m_toStart;
        }

        /**
         * @see Builder#getToStart
         */
        public void setToStart(Boolean toStart)
        {
            m_toStart = toStart;
        }

        /**
         * Move to the notebook's end.
         */
        public Boolean getToEnd()
        {
            return m_toEnd;
        }

        /**
         * @see Builder#getToEnd
         */
        public void setToEnd(Boolean toEnd)
        {
            m_toEnd = toEnd;
        }

        /**
         * Before a note.
         */
        public String getBeforeNoteId()
        {
            return m_beforeNoteId;
        }

        /**
         * @see Builder#getBeforeNoteId
         */
        public void setBeforeNoteId(String beforeNoteId)
        {
            m_beforeNoteId = beforeNoteId;
        }

        /**
         * After a note.
         */
        public String getAfterNoteId()
        {
            return m_afterNoteId;
        }

        /**
         * @see Builder#getAfterNoteId
         */
        public void setAfterNoteId(String afterNoteId)
        {
            m_afterNoteId = afterNoteId;
        }


        /**
         * Builds a instance of NoteMoveOperationDto.
         *
         * @see NoteMoveOperationDto
         */
        public NoteMoveOperationDto build()
        {
            // Builds from the values held at call time, so one Builder can be reused to produce
            // several moves that differ only in the fields changed between calls.
            return new NoteMoveOperationDto(
                getNotebookId(),
                getToStart(),
                getToEnd(),
                getBeforeNoteId(),
                getAfterNoteId()
            );
        }
    }
}
