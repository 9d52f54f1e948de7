/*
 * Request for the notes that cover a list of ranges in one resource, with paging state and
 * filters. A caller fills a Builder, calls build, and gets an object whose ten values can only be
 * read back. The next token and start offset carry position between successive calls, while
 * backward, limit, excludeMilestones, sources, noteFields and anchorSettings shape each page.
 * Every value is a nullable wrapper or list, so an unset option reaches the request as null rather
 * than as a default.
 */
package com.lansavio.notesapi.v1.models;

import java.util.List;

/**
 * Get notes covering a list of ranges.
 */
public class GetNotesMarkupRequestDto
{
    /**
     * Builder.build calls this constructor positionally, so adding or reordering a parameter means
     * updating build in the same order; the adjacent Boolean parameters backward and
     * excludeMilestones could be swapped and still compile.
     */
    public GetNotesMarkupRequestDto(NotesResourceDto resource, List<NotesMarkupRangeDto> ranges, List<NoteField> noteFields, String next, Integer startOffset, Boolean backward, Boolean excludeMilestones, Integer limit, NoteAnchorSettingsDto anchorSettings, List<NotesMarkupSource> sources)
    {
        m_resource = resource;
        m_ranges = ranges;
        m_noteFields = noteFields;
        m_next = next;
        m_startOffset = startOffset;
        m_backward = backward;
        m_excludeMilestones = excludeMilestones;
        m_limit = limit;
        m_anchorSettings = anchorSettings;
        m_sources = sources;
    }

    private NotesResourceDto m_resource;
    private List<NotesMarkupRangeDto> m_ranges;
    private List<NoteField> m_noteFields;
    /**
     * Paired with getNext of GetNotesMarkupResponseDto, which supplies the token for the following
     * page.
     */
    private String m_next;
    private Integer m_startOffset;
    /**
     * Boxed Boolean, so null is a third state distinct from false; readers must check for null
     * before unboxing or get a NullPointerException.
     */
    private Boolean m_backward;
    private Boolean m_excludeMilestones;
    /**
     * Boxed Integer that stays null when unset; no range check is made here, so zero or negative
     * values pass through unchanged.
     */
    private Integer m_limit;
    private NoteAnchorSettingsDto m_anchorSettings;
    private List<NotesMarkupSource> m_sources;

    /**
     * Resource.
     */
    public NotesResourceDto getResource() { return m_resource; }
    /**
     * Ranges to fetch notes for.
     */
    public List<NotesMarkupRangeDto> getRanges() { return m_ranges; }
    /**
     * Fields to populate in notes.
     */
    public List<NoteField> getNoteFields() { return m_noteFields; }
    /**
     * Token from previous request to fetch next set of notes.
     */
    public String getNext() { return m_next; }
    /**
     * Offset to continue from.
     */
    public Integer getStartOffset() { return m_startOffset; }
    /**
     * Direction to order notes.
     */
    public Boolean getBackward() { return m_backward; }
    /**
     * Whether to exclude milestones.
     */
    public Boolean getExcludeMilestones() { return m_excludeMilestones; }
    /**
     * Maximum number of notes to return.
     */
    public Integer getLimit() { return m_limit; }
    /**
     * Settings for anchors associated with notes.
     */
    public NoteAnchorSettingsDto getAnchorSettings() { return m_anchorSettings; }
    /**
     * Sources to include in query.
     */
    public List<NotesMarkupSource> getSources() { return m_sources; }

    /**
     * Mutable builder whose fields all start null; setters can be called in any order, and build
     * can be called repeatedly, each time creating a new request from the current values.
     */
    public static class Builder
    {
        private NotesResourceDto m_resource = null;
        private List<NotesMarkupRangeDto> m_ranges = null;
        private List<NoteField> m_noteFields = null;
        private String m_next = null;
        private Integer m_startOffset = null;
        private Boolean m_backward = null;
        private Boolean m_excludeMilestones = null;
        private Integer m_limit = null;
        private NoteAnchorSettingsDto m_anchorSettings = null;
        private List<NotesMarkupSource> m_sources = null;

        public NotesResourceDto getResource() { return m_resource; }
        public void setResource(NotesResourceDto resource) { m_resource = resource; }
        public List<NotesMarkupRangeDto> getRanges() { return m_ranges; }
        public void setRanges(List<NotesMarkupRangeDto> ranges) { m_ranges = ranges; }
        public List<NoteField> getNoteFields() { return m_noteFields; }
        public void setNoteFields(List<NoteField> noteFields) { m_noteFields = noteFields; }
        public String getNext() { return m_next; }
        public void setNext(String next) { m_next = next; }
        public Integer getStartOffset() { return m_startOffset; }
        public void setStartOffset(Integer startOffset) { m_startOffset = startOffset; }
        public Boolean getBackward() { return m_backward; }
        public void setBackward(Boolean backward) { m_backward = backward; }
        public Boolean getExcludeMilestones() { return m_excludeMilestones; }
        public void setExcludeMilestones(Boolean excludeMilestones) { m_excludeMilestones = excludeMilestones; }
        public Integer getLimit() { return m_limit; }
        public void setLimit(Integer limit) { m_limit = limit; }
        public NoteAnchorSettingsDto getAnchorSettings() { return m_anchorSettings; }
        public void setAnchorSettings(NoteAnchorSettingsDto anchorSettings) { m_anchorSettings = anchorSettings; }
        public List<NotesMarkupSource> getSources() { return m_sources; }
        public void setSources(List<NotesMarkupSource> sources) { m_sources = sources; }

        /**
         * Forwards the ten builder values in the constructor's exact order, from resource through
         * sources.
         */
        public GetNotesMarkupRequestDto build()
        {
            return new GetNotesMarkupRequestDto(
                getResource(),
                getRanges(),
                getNoteFields(),
                getNext(),
                getStartOffset(),
                getBackward(),
                getExcludeMilestones(),
                getLimit(),
                getAnchorSettings(),
                getSources());
        }
    }
}
