/*
 * Bundles the changes a single note request asks for: an operand note, which of its fields to set,
 * anchors and tags to add or remove, a style to apply and an optional move. Each part is nullable
 * and independent of the others. The Builder collects the parts through setters before build hands
 * them, in declaration order, to the constructor. The object only carries the request; nothing
 * here applies the parts or orders them.
 */
package com.lansavio.notesapi.v1.models;

import java.util.List;

/**
 * Operations for a note request.
 */
public class NoteOperationDto {

    private NoteDto m_note;
    /**
     * Lists NoteField constants; with Jackson each is written as its wire string, so CONTENT
     * appears as content, and NoteField.fromValue returns null for an unrecognized string.
     */
    private List<NoteField> m_fieldsToSet;
    /**
     * Additions and removals are held in separate lists of the same element type; nothing here
     * stops one anchor from appearing in both lists or twice in one list.
     */
    private List<NoteAnchorDto> m_anchorsToAdd;
    private List<NoteAnchorDto> m_anchorsToRemove;
    private List<NoteTagDto> m_tagsToAdd;
    private List<NoteTagDto> m_tagsToRemove;
    /**
     * A single style object, not a change pair; compare NoteStyleChangeDto, which holds both an
     * old and a new style.
     */
    private NoteStyleDto m_styleToApply;
    /**
     * Null when the request includes no move; otherwise a NoteMoveOperationDto naming the target
     * notebook and position.
     */
    private NoteMoveOperationDto m_move;

    /**
     * Eight parameters are assigned in order with no copying. The four lists are kept by
     * reference, so changes made to them afterwards show through the getters.
     */
    public NoteOperationDto(
            NoteDto note,
            List<NoteField> fieldsToSet,
            List<NoteAnchorDto> anchorsToAdd,
            List<NoteAnchorDto> anchorsToRemove,
            List<NoteTagDto> tagsToAdd,
            List<NoteTagDto> tagsToRemove,
            NoteStyleDto styleToApply,
            NoteMoveOperationDto move) {
        m_note = note;
        m_fieldsToSet = fieldsToSet;
        m_anchorsToAdd = anchorsToAdd;
        m_anchorsToRemove = anchorsToRemove;
        m_tagsToAdd = tagsToAdd;
        m_tagsToRemove = tagsToRemove;
        m_styleToApply = styleToApply;
        m_move = move;
    }


    /**
     * The note to use as the operand.
     */
    public NoteDto getNote() {
        return m_note;
    }

    /**
     * The fields to set.
     */
    public List<NoteField> getFieldsToSet() {
        return m_fieldsToSet;
    }

    /**
     * The anchors to add.
     */
    public List<NoteAnchorDto> getAnchorsToAdd() {
        return m_anchorsToAdd;
    }

    /**
     * The anchors to remove.
     */
    public List<NoteAnchorDto> getAnchorsToRemove() {
        return m_anchorsToRemove;
    }

    /**
     * The tags to add.
     */
    public List<NoteTagDto> getTagsToAdd() {
        return m_tagsToAdd;
    }

    /**
     * The tags to remove.
     */
    public List<NoteTagDto> getTagsToRemove() {
        return m_tagsToRemove;
    }

    /**
     * The style to apply.
     */
    public NoteStyleDto getStyleToApply() {
        return m_styleToApply;
    }

    /**
     * The move to perform.
     */
    public NoteMoveOperationDto getMove() {
        return m_move;
    }



    /**
     * All eight fields start null, so a Builder on which only setMove is called yields an
     * operation whose only non-null part is the move.
     */
    public static class Builder {

        private NoteDto m_note = null;
        private List<NoteField> m_fieldsToSet = null;
        private List<NoteAnchorDto> m_anchorsToAdd = null;
        private List<NoteAnchorDto> m_anchorsToRemove = null;
        private List<NoteTagDto> m_tagsToAdd = null;
        private List<NoteTagDto> m_tagsToRemove = null;
        private NoteStyleDto m_styleToApply = null;
        private NoteMoveOperationDto m_move = null;

        /**
         * The note to use as the operand.
         */
        public NoteDto getNote()
        {
            return m_note;
        }

        /**
         * @see Builder#getNote
         */
        public void setNote(NoteDto note)
        {
            m_note = note;
        }

        /**
         * The fields to set.
         */
        public List<NoteField> getFieldsToSet()
        {
            return m_fieldsToSet;
        }

        /**
         * @see Builder#getFieldsToSet
         */
        public void setFieldsToSet(List<NoteField> fieldsToSet)
        {
            m_fieldsToSet = fieldsToSet;
        }

        /**
         * The anchors to add.
         */
        public List<NoteAnchorDto> getAnchorsToAdd()
        {
            return m_anchorsToAdd;
        }

        /**
         * @see Builder#getAnchorsToAdd
         */
        public void setAnchorsToAdd(List<NoteAnchorDto> anchorsToAdd)
        {
            m_anchorsToAdd = anchorsToAdd;
        }

        /**
         * The anchors to remove.
         */
        public List<NoteAnchorDto> getAnchorsToRemove()
        {
            return m_anchorsToRemove;
        }

        /**
         * @see Builder#getAnchorsToRemove
         */
        public void setAnchorsToRemove(List<NoteAnchorDto> anchorsToRemove)
        {
            m_anchorsToRemove = anchorsToRemove;
        }

        /**
         * The tags to add.
         */
        public List<NoteTagDto> getTagsToAdd()
        {
            return m_tagsToAdd;
        }

        /**
         * @see Builder#getTagsToAdd
         */
        public void setTagsToAdd(List<NoteTagDto> tagsToAdd)
        {
            m_tagsToAdd = tagsToAdd;
        }

        /**
         * The tags to remove.
         */
        public List<NoteTagDto> getTagsToRemove()
        {
            return m_tagsToRemove;
        }

        /**
         * @see Builder#getTagsToRemove
         */
        public void setTagsToRemove(List<NoteTagDto> tagsToRemove)
        {
            m_tagsToRemove = tagsToRemove;
        }

        /**
         * The style to apply.
         */
        public NoteStyleDto getStyleToApply()
        {
            return m_styleToApply;
        }

        /**
         * @see Builder#getStyleToApply
         */
        public void setStyleToApply(NoteStyleDto styleToApply)
        {
            m_styleToApply = styleToApply;
        }

        /**
         * The move to perform.
         */
        public NoteMoveOperationDto getMove()
        {
            return m_move;
        }

        /**
         * @see Builder#getMove
         */
        public void setMove(NoteMoveOperationDto move)
        {
            m_move = move;
        }


        /**
         * Builds a instance of NoteOperationDto.
         *
         * @see NoteOperationDto
         */
        public NoteOperationDto build()
        {
            // Forwards the Builder's values through its getters in constructor order; the list
            // references are shared, not copied, between the Builder and every instance it builds.
            return new NoteOperationDto(
                getNote(),
                getFieldsToSet(),
                getAnchorsToAdd(),
                getAnchorsToRemove(),
                getTagsToAdd(),
                getTagsToRemove(),
                getStyleToApply(),
                getMove()
            );
        }
    }
}
