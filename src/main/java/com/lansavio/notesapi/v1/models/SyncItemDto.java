/*
 * Holds one synced item: a string id, a SyncDataDto and nine note or notebook parts, from heading
 * and content to clipping and notebook heading. The Builder collects any subset of these through
 * setters, and build() passes all eleven values, in constructor order, to create the item. The
 * item is read only through getters afterwards. The same type is used in the items list of a
 * sync-up request and of a sync-down response.
 */
package com.lansavio.notesapi.v1.models;

/**
 * Sync item
 */
public class SyncItemDto {
    /**
     * String id of the item. It is the only value the constructor takes as a String.
     */
    private String m_id;
    /**
     * Sync data for this item, carried as its own SyncDataDto alongside the note parts.
     */
    private SyncDataDto m_sync;
    /**
     * Each of the following part fields may be null. The constructor accepts null for any of them,
     * and the builder leaves every part it was not given as null.
     */
    private NoteHeadingDto m_noteHeading;
    private NoteContentDto m_noteContent;
    private NoteStyleDto m_noteStyle;
    private NoteAnchorsDto m_noteAnchors;
    private NoteTagsDto m_noteTags;
    private NotePlacementDto m_notePlacement;
    private NoteLabelsDto m_noteLabels;
    private NoteClippingDto m_noteClipping;
    private NotebookHeadingDto m_notebookHeading;

    /**
     * Constructor for SyncItemDto.
     * @param id Id
     * @param sync Sync
     * @param noteHeading Note Heading
     * @param noteContent Note Content
     * @param noteStyle Note Style
     * @param noteAnchors Note Anchors
     * @param noteTags Note Tags
     * @param notePlacement Note Placement
     * @param noteLabels Note Labels
     * @param noteClipping Note Clipping
     * @param notebookHeading Notebook Heading
     */
    public SyncItemDto(String id, SyncDataDto sync, NoteHeadingDto noteHeading, NoteContentDto noteContent, NoteStyleDto noteStyle,
                       NoteAnchorsDto noteAnchors, NoteTagsDto noteTags, NotePlacementDto notePlacement, NoteLabelsDto noteLabels,
                       NoteClippingDto noteClipping, NotebookHeadingDto notebookHeading) {
        // Each argument is assigned as given, with no null checks and no link checked between the
        // parts.
        this.m_id = id;
        this.m_sync = sync;
        this.m_noteHeading = noteHeading;
        this.m_noteContent = noteContent;
        this.m_noteStyle = noteStyle;
        this.m_noteAnchors = noteAnchors;
        this.m_noteTags = noteTags;
        this.m_notePlacement = notePlacement;
        this.m_noteLabels = noteLabels;
        this.m_noteClipping = noteClipping;
        this.m_notebookHeading = notebookHeading;
    }

    public String getId () { return this.m_id; }

    public SyncDataDto getSync () { return this.m_sync; }

    public NoteHeadingDto getNoteHeading () { return this.m_noteHeading; }

    public NoteContentDto getNoteContent () { return this.m_noteContent; }

    public NoteStyleDto getNoteStyle () { return this.m_noteStyle; }

    public NoteAnchorsDto getNoteAnchors () { return this.m_noteAnchors; }

    public NoteTagsDto getNoteTags () { return this.m_noteTags; }

    public NotePlacementDto getNotePlacement () { return this.m_notePlacement; }

    public NoteLabelsDto getNoteLabels () { return this.m_noteLabels; }

    public NoteClippingDto getNoteClipping () { return this.m_noteClipping; }

    /**
     * Like the other getters, it returns the stored reference, which is null when no notebook
     * heading was set.
     */
    public NotebookHeadingDto getNotebookHeading() {
        return m_notebookHeading;
    }

    /**
     * Builder for SyncItemDto
     */
    public static class Builder {
        /**
         * Every builder field starts null. Setting only the id and, say, the note content yields
         * an item with nine null values.
         */
        private String m_id = null;
        private SyncDataDto m_sync = null;
        private NoteHeadingDto m_noteHeading = null;
        private NoteContentDto m_noteContent = null;
        private NoteStyleDto m_noteStyle = null;
        private NoteAnchorsDto m_noteAnchors = null;
        private NoteTagsDto m_noteTags = null;
        private NotePlacementDto m_notePlacement = null;
        private NoteLabelsDto m_noteLabels = null;
        private NoteClippingDto m_noteClipping = null;
        private NotebookHeadingDto m_notebookHeading = null;

        public String getId() {
            return m_id;
        }

        /**
         * Each setter replaces the previous value, so the last call wins. Passing null clears a
         * value set earlier.
         */
        public void setId(String value) {
            this.m_id = value;
        }

        public SyncDataDto getSync() {
            return m_sync;
        }

        public void setSync(SyncDataDto value) {
            this.m_sync = value;
        }

        public NoteHeadingDto getNoteHeading() {
            return m_noteHeading;
        }

        public void setNoteHeading(NoteHeadingDto value) {
            this.m_noteHeading = value;
        }

        public NoteContentDto getNoteContent() {
            return m_noteContent;
        }

        public void setNoteContent(NoteContentDto value) {
            this.m_noteContent = value;
        }

        public NoteStyleDto getNoteStyle() {
            return m_noteStyle;
        }

        public void setNoteStyle(NoteStyleDto value) {
            this.m_noteStyle = value;
        }

        public NoteAnchorsDto getNoteAnchors() {
            return m_noteAnchors;
        }

        public void setNoteAnchors(NoteAnchorsDto value) {
            this.m_noteAnchors = value;
        }

        public NoteTagsDto getNoteTags() {
            return m_noteTags;
        }

        public void setNoteTags(NoteTagsDto value) {
            this.m_noteTags = value;
        }

        public NotePlacementDto getNotePlacement() {
            return m_notePlacement;
        }

        public void setNotePlacement(NotePlacementDto value) {
            this.m_notePlacement = value;
        }

        public NoteLabelsDto getNoteLabels() {
            return m_noteLabels;
        }

        public void setNoteLabels(NoteLabelsDto value) {
            this.m_noteLabels = value;
        }

        public NoteClippingDto getNoteClipping() {
            return m_noteClipping;
        }

        public void setNoteClipping(NoteClippingDto value) {
            this.m_noteClipping = value;
        }

        public NotebookHeadingDto getNotebookHeading() {
            return m_notebookHeading;
        }

        public void setNotebookHeading(NotebookHeadingDto value) {
            this.m_notebookHeading = value;
        }

        /**
         * The parameter types are all distinct, so passing two of them in swapped positions here
         * fails to compile.
         */
        public SyncItemDto build() {
            // Arguments are read through the builder's own getters, in the constructor's exact
            // order: id, sync, heading, content, style, anchors, tags, placement, labels, clipping
            // and notebook heading.
            return new SyncItemDto(getId(), getSync(), getNoteHeading(), getNoteContent(), getNoteStyle(), getNoteAnchors(), getNoteTags(), getNotePlacement(), getNoteLabels(), getNoteClipping(), getNotebookHeading());
        }
    }

}
