/*
 * Returns a window of notes around a search's start point. It holds the main list and the
 * preceding list, each with its own more flag, plus the first and next note keys, an optional
 * total, facet results, a flag for a start that was not found, and the user's language. The
 * Builder holds the ten values, all null until set, and build passes them by position to the
 * constructor. The finished response offers getters only, so its contents are fixed once it is
 * built.
 */
package com.lansavio.notesapi.v1.models;

import java.util.List;

public class FindNotesResponseDto {

    /**
     * List of $next notes in response.
     */
    private List<NoteDto> m_notes;
    /**
     * True if there are more notes in the $next direction. False otherwise.
     */
    private Boolean m_moreNotes;
    /**
     * List of $previous notes in response.
     */
    private List<NoteDto> m_previousNotes;
    /**
     * True if there are more notes in the $previous direction. False otherwise.
     */
    private Boolean m_morePreviousNotes;
    /**
     * The key of the first note with the sort order.
     */
    private String m_firstNoteKey;
    /**
     * The note key of the next note that would be returned.
     */
    private String m_nextNoteKey;
    /**
     * Total number of notes found matching the query.
     */
    private Integer m_noteTotal;
    /**
     * List of facets in response.
     */
    private List<NoteFacetResponseDto> m_facets;
    /**
     * True if the notes start parameter is not found. False otherwise.
     */
    private Boolean m_isStartMissing;
    /**
     * Carried back as a plain string; nothing here checks it against the userLanguage sent in
     * FindNotesRequestDto.
     */
    private String m_userLanguage;

    /**
     * Several of the ten parameters share a type: notes and previousNotes are both List<NoteDto>.
     * moreNotes, morePreviousNotes and isStartMissing are all Boolean, and firstNoteKey,
     * nextNoteKey and userLanguage are all String. A swapped argument therefore compiles without
     * error.
     */
    public FindNotesResponseDto(List<NoteDto> notes, Boolean moreNotes, List<NoteDto> previousNotes, 
        Boolean morePreviousNotes, String firstNoteKey, String nextNoteKey, Integer noteTotal, 
        List<NoteFacetResponseDto> facets, Boolean isStartMissing, String userLanguage) {
        // All references are stored as given, with no copying and no null replaced by a default,
        // so the note lists stay shared with the Builder's caller.
        m_notes = notes;
        m_moreNotes = moreNotes;
        m_previousNotes = previousNotes;
        m_morePreviousNotes = morePreviousNotes;
        m_firstNoteKey = firstNoteKey;
        m_nextNoteKey = nextNoteKey;
        m_noteTotal = noteTotal;
        m_facets = facets;
        m_isStartMissing = isStartMissing;
        m_userLanguage = userLanguage;
    }

    public List<NoteDto> getNotes() {
        return m_notes;
    }

    public Boolean getMoreNotes() {
        return m_moreNotes;
    }

    public List<NoteDto> getPreviousNotes() {
        return m_previousNotes;
    }

    public Boolean getMorePreviousNotes() {
        return m_morePreviousNotes;
    }

    public String getFirstNoteKey() {
        return m_firstNoteKey;
    }

    public String getNextNoteKey() {
        return m_nextNoteKey;
    }

    public Integer getNoteTotal() {
        return m_noteTotal;
    }

    public List<NoteFacetResponseDto> getFacets() {
        return m_facets;
    }

    public Boolean getIsStartMissing() {
        return m_isStartMissing;
    }

    public String getUserLanguage() {
        return m_userLanguage;
    }

    /**
     * Setters may be called in any order and overwrite earlier values. A flag that is never set
     * stays null, so readers of moreNotes, morePreviousNotes or isStartMissing must handle null as
     * well as true and false.
     */
    public static class Builder {

        private List<NoteDto> m_notes = null;
        private Boolean m_moreNotes = null;
        private List<NoteDto> m_previousNotes = null;
        private Boolean m_morePreviousNotes = null;
        private String m_firstNoteKey = null;
        private String m_nextNoteKey = null;
        private Integer m_noteTotal = null;
        private List<NoteFacetResponseDto> m_facets = null;
        private Boolean m_isStartMissing = null;
        private String m_userLanguage = null;

        public List<NoteDto> getNotes() {
            return m_notes;
        }

        public void setNotes(List<NoteDto> notes) {
            m_notes = notes;
        }

        public Boolean getMoreNotes() {
            return m_moreNotes;
        }

        public void setMoreNotes(Boolean moreNotes) {
            m_moreNotes = moreNotes;
        }

        public List<NoteDto> getPreviousNotes() {
            return m_previousNotes;
        }

        public void setPreviousNotes(List<NoteDto> previousNotes) {
            m_previousNotes = previousNotes;
        }

        public Boolean getMorePreviousNotes() {
            return m_morePreviousNotes;
        }

        public void setMorePreviousNotes(Boolean morePreviousNotes) {
            m_morePreviousNotes = morePreviousNotes;
        }

        public String getFirstNoteKey() {
            return m_firstNoteKey;
        }

        public void setFirstNoteKey(String firstNoteKey) {
            m_firstNoteKey = firstNoteKey;
        }

        public String getNextNoteKey() {
            return m_nextNoteKey;
        }

        public void setNextNoteKey(String nextNoteKey) {
            m_nextNoteKey = nextNoteKey;
        }

        public Integer getNoteTotal() {
            return m_noteTotal;
        }

        public void setNoteTotal(Integer noteTotal) {
            m_noteTotal = noteTotal;
        }

        public List<NoteFacetResponseDto> getFacets() {
            return m_facets;
        }

        public void setFacets(List<NoteFacetResponseDto> facets) {
            m_facets = facets;
        }

        public Boolean getIsStartMissing() {
            return m_isStartMissing;
        }

        public void setIsStartMissing(Boolean isStartMissing) {
            m_isStartMissing = isStartMissing;
        }

        public String getUserLanguage() {
            return m_userLanguage;
        }

        public void setUserLanguage(String userLanguage) {
            m_userLanguage = userLanguage;
        }

        /**
         * The argument order must track the constructor exactly, and because neighbouring
         * parameters share types, a reordering here still compiles. For example, swapping
         * getMoreNotes() and getMorePreviousNotes() would silently report each direction's flag as
         * the other's.
         */
        public FindNotesResponseDto build() {
            return new FindNotesResponseDto(getNotes(), getMoreNotes(), getPreviousNotes(), getMorePreviousNotes(), 
                getFirstNoteKey(), getNextNoteKey(), getNoteTotal(), getFacets(), getIsStartMissing(), 
                getUserLanguage());
        }
    }
}
