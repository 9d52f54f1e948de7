/*
 * Pairs a note's previous style with its replacement. Instances are built directly or through a
 * Builder whose build forwards old, then new, to the constructor.
 */
package com.lansavio.notesapi.v1.models;

/**
 * A note style change.
 */
public class NoteStyleChangeDto {

    private NoteStyleDto m_old;
    /**
     * Named m_new, with accessors getNew and setNew, because new is a reserved word in Java and
     * cannot be a parameter name; the constructor and setter therefore call it updated.
     */
    private NoteStyleDto m_new;

    /**
     * Argument order matters: both parameters are NoteStyleDto, so passing them swapped compiles
     * but reverses the change.
     */
    public NoteStyleChangeDto(
            NoteStyleDto old,
            NoteStyleDto updated) {
        m_old = old;
        m_new = updated;
    }


    /**
     * The original style.
     */
    public NoteStyleDto getOld() {
        return m_old;
    }

    /**
     * The new style.
     */
    public NoteStyleDto getNew() {
        return m_new;
    }



    public static class Builder {

        private NoteStyleDto m_old = null;
        private NoteStyleDto m_new = null;

        /**
         * The original style.
         */
        public NoteStyleDto getOld()
        {
            return m_old;
        }

        /**
         * @see Builder#getOld
         */
        public void setOld(NoteStyleDto old)
        {
            m_old = old;
        }

        /**
         * The new style.
         */
        public NoteStyleDto getNew()
        {
            return m_new;
        }

        /**
         * @see Builder#getNew
         */
        public void setNew(NoteStyleDto updated)
        {
            m_new = updated;
        }


        /**
         * Builds a instance of NoteStyleChangeDto.
         *
         * @see NoteStyleChangeDto
         */
        public NoteStyleChangeDto build()
        {
            return new NoteStyleChangeDto(
                getOld(),
                getNew()
            );
        }
    }
}
