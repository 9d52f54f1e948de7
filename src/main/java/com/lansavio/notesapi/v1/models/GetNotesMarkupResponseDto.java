/*
 * Response to a notes markup request: a page of markups, the notes they contain, and paging state
 * in more and next. A caller that sees more set to true can pass next to setNext on a
 * GetNotesMarkupRequestDto.Builder to continue; the Builder here fills these four values for
 * build.
 */
package com.lansavio.notesapi.v1.models;

import java.util.List;

public class GetNotesMarkupResponseDto
{
    public GetNotesMarkupResponseDto(List<NotesMarkupDto> markups, List<NoteDto> notes, Boolean more, String next)
    {
        m_markups = markups;
        m_notes = notes;
        m_more = more;
        m_next = next;
    }

    private List<NotesMarkupDto> m_markups;
    private List<NoteDto> m_notes;
    /**
     * Boxed Boolean, so an unset value is null and unboxing it in a condition throws
     * NullPointerException.
     */
    private Boolean m_more;
    private String m_next;

    /**
     * Notes markups.
     */
    public List<NotesMarkupDto> getMarkups() { return m_markups; }
    /**
     * Notes in markups.
     */
    public List<NoteDto> getNotes() { return m_notes; }
    /**
     * Whether more markups remain.
     */
    public Boolean getMore() { return m_more; }
    /**
     * Token to request next set of markups.
     */
    public String getNext() { return m_next; }

    public static class Builder
    {
        private List<NotesMarkupDto> m_markups = null;
        private List<NoteDto> m_notes = null;
        private Boolean m_more = null;
        private String m_next = null;

        public List<NotesMarkupDto> getMarkups() { return m_markups; }
        public void setMarkups(List<NotesMarkupDto> markups) { m_markups = markups; }
        public List<NoteDto> getNotes() { return m_notes; }
        public void setNotes(List<NoteDto> notes) { m_notes = notes; }
        public Boolean getMore() { return m_more; }
        public void setMore(Boolean more) { m_more = more; }
        public String getNext() { return m_next; }
        public void setNext(String next) { m_next = next; }

        /**
         * Creates the response with markups, notes, more and next in constructor order; unset
         * values arrive as null.
         */
        public GetNotesMarkupResponseDto build()
        {
            return new GetNotesMarkupResponseDto(
                getMarkups(),
                getNotes(),
                getMore(),
                getNext());
        }
    }
}
