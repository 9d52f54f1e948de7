/*
 * Describes a note search: the sort, facet filters, explicit note ids, a free-text query, the
 * trash flag, and which NoteField values to return. It also carries the two note limits, a start
 * point, a total flag, the facets to compute, and the language, tzoMinutes, facetFindText,
 * resource and anchor settings. The Builder holds each of the sixteen values in its own field,
 * null until set, and build passes them by position to the constructor. The resulting request
 * exposes only getters, and FindNotesStartDto supplies its start point.
 */
package com.lansavio.notesapi.v1.models;

import java.util.List;

public class FindNotesRequestDto {

    private NoteSort m_sort;
    /**
     * The facet filters and filterNoteIds are separate lists; this class neither combines them nor
     * checks them for overlap or duplicates.
     */
    private List<NoteFacetFilterDto> m_filters;
    private List<String> m_filterNoteIds;
    private String m_query;
    /**
     * Boxed Boolean, so a trash flag that was never set stays null rather than becoming false.
     */
    private Boolean m_isTrashed;
    private List<NoteField> m_noteFields;
    /**
     * The number of notes to be returned.
     */
    private Integer m_noteLimit;
    /**
     * The maximum number of notes preceding the start to return.
     */
    private Integer m_previousNoteLimit;
    /**
     * The start point is a FindNotesStartDto, which can hold a note key, a note id or both;
     * previousNoteLimit counts notes that come before this point.
     */
    private FindNotesStartDto m_start;
    /**
     * This is a Boolean flag, not a count; the Integer noteTotal appears only on
     * FindNotesResponseDto.
     */
    private Boolean m_noteTotalField;
    private List<NoteFacetRequestDto> m_facets;
    private String m_userLanguage;
    /**
     * This Integer is kept as given with no range check, so null, zero and negative values all
     * pass through.
     */
    private Integer m_tzoMinutes;
    private String m_facetFindText;
    /**
     * The resource and the anchor settings are nested DTOs held by reference; this class never
     * reads into them.
     */
    private NotesResourceDto m_resource;
    private NoteAnchorSettingsDto m_anchorSettings;

    /**
     * Several of the sixteen parameters share a type: noteLimit, previousNoteLimit and tzoMinutes
     * are all Integer, and query, userLanguage and facetFindText are all String. Swapping two of
     * them still compiles without error. Builder callers set each value by name, which leaves
     * build as the one place that must keep this order.
     */
    public FindNotesRequestDto(NoteSort sort, List<NoteFacetFilterDto> filters, List<String> filterNoteIds, 
        String query, Boolean isTrashed, List<NoteField> noteFields, Integer noteLimit, Integer previousNoteLimit, 
        FindNotesStartDto start, Boolean noteTotalField, List<NoteFacetRequestDto> facets, String userLanguage, 
        Integer tzoMinutes, String facetFindText, NotesResourceDto resource, NoteAnchorSettingsDto anchorSettings) {
        // Each argument is stored by reference with no null check or copy, so the lists stay
        // shared with the caller.
        m_sort = sort;
        m_filters = filters;
        m_filterNoteIds = filterNoteIds;
        m_query = query;
        m_isTrashed = isTrashed;
        m_noteFields = noteFields;
        m_noteLimit = noteLimit;
        m_previousNoteLimit = previousNoteLimit;
        m_start = start;
        m_noteTotalField = noteTotalField;
        m_facets = facets;
        m_userLanguage = userLanguage;
        m_tzoMinutes = tzoMinutes;
        m_facetFindText = facetFindText;
        m_resource = resource;
        m_anchorSettings = anchorSettings;
    }

    public NoteSort getSort() {
        return m_sort;
    }

    public List<NoteFacetFilterDto> getFilters() {
        return m_filters;
    }

    public List<String> getFilterNoteIds() {
        return m_filterNoteIds;
    }

    public String getQuery() {
        return m_query;
    }

    public Boolean getIsTrashed() {
        return m_isTrashed;
    }

    public List<NoteField> getNoteFields() {
        return m_noteFields;
    }

    public Integer getNoteLimit() {
        return m_noteLimit;
    }

    public Integer getPreviousNoteLimit() {
        return m_previousNoteLimit;
    }

    public FindNotesStartDto getStart() {
        return m_start;
    }

    public Boolean getNoteTotalField() {
        return m_noteTotalField;
    }

    public List<NoteFacetRequestDto> getFacets() {
        return m_facets;
    }

    public String getUserLanguage() {
        return m_userLanguage;
    }

    public Integer getTzoMinutes() {
        return m_tzoMinutes;
    }

    public String getFacetFindText() {
        return m_facetFindText;
    }

    public NotesResourceDto getResource() {
        return m_resource;
    }

    public NoteAnchorSettingsDto getAnchorSettings() {
        return m_anchorSettings;
    }

    /**
     * A mutable staging area: setters may run in any order and more than once, the last call wins,
     * and no value is checked here.
     */
    public static class Builder {

        private NoteSort m_sort = null;
        private List<NoteFacetFilterDto> m_filters = null;
        private List<String> m_filterNoteIds = null;
        private String m_query = null;
        private Boolean m_isTrashed = null;
        private List<NoteField> m_noteFields = null;
        private Integer m_noteLimit = null;
        private Integer m_previousNoteLimit = null;
        private FindNotesStartDto m_start = null;
        private Boolean m_noteTotalField = null;
        private List<NoteFacetRequestDto> m_facets = null;
        private String m_userLanguage = null;
        private Integer m_tzoMinutes = null;
        private String m_facetFindText = null;
        private NotesResourceDto m_resource = null;
        private NoteAnchorSettingsDto m_anchorSettings = null;

        public NoteSort getSort() {
            return m_sort;
        }

        public void setSort(NoteSort sort) {
            m_sort = sort;
        }

        public List<NoteFacetFilterDto> getFilters() {
            return m_filters;
        }

        public void setFilters(List<NoteFacetFilterDto> filters) {
            m_filters = filters;
        }

        public List<String> getFilterNoteIds() {
            return m_filterNoteIds;
        }

        public void setFilterNoteIds(List<String> filterNoteIds) {
            m_filterNoteIds = filterNoteIds;
        }

        public String getQuery() {
            return m_query;
        }

        public void setQuery(String query) {
            m_query = query;
        }

        public Boolean getIsTrashed() {
            return m_isTrashed;
        }

        public void setIsTrashed(Boolean isTrashed) {
            m_isTrashed = isTrashed;
        }

        public List<NoteField> getNoteFields() {
            return m_noteFields;
        }

        public void setNoteFields(List<NoteField> noteFields) {
            m_noteFields = noteFields;
        }

        public Integer getNoteLimit() {
            return m_noteLimit;
        }

        public void setNoteLimit(Integer noteLimit) {
            m_noteLimit = noteLimit;
        }

        public Integer getPreviousNoteLimit() {
            return m_previousNoteLimit;
        }

        public void setPreviousNoteLimit(Integer previousNoteLimit) {
            m_previousNoteLimit = previousNoteLimit;
        }

        public FindNotesStartDto getStart() {
            return m_start;
        }

        public void setStart(FindNotesStartDto start) {
            m_start = start;
        }

        public Boolean getNoteTotalField() {
            return m_noteTotalField;
        }

        public void setNoteTotalField(Boolean noteTotalField) {
            m_noteTotalField = noteTotalField;
        }

        public List<NoteFacetRequestDto> getFacets() {
            return m_facets;
        }

        public void setFacets(List<NoteFacetRequestDto> facets) {
            m_facets = facets;
        }

        public String getUserLanguage() {
            return m_userLanguage;
        }

        public void setUserLanguage(String userLanguage) {
            m_userLanguage = userLanguage;
        }

        public Integer getTzoMinutes() {
            return m_tzoMinutes;
        }

        public void setTzoMinutes(Integer tzoMinutes) {
            m_tzoMinutes = tzoMinutes;
        }

        public String getFacetFindText() {
            return m_facetFindText;
        }

        public void setFacetFindText(String facetFindText) {
            m_facetFindText = facetFindText;
        }

        public NotesResourceDto getResource() {
            return m_resource;
        }

        public void setResource(NotesResourceDto resource) {
            m_resource = resource;
        }

        public NoteAnchorSettingsDto getAnchorSettings() {
            return m_anchorSettings;
        }

        public void setAnchorSettings(NoteAnchorSettingsDto anchorSettings) {
            m_anchorSettings = anchorSettings;
        }

        /**
         * The arguments follow the constructor's order exactly, so adding a field means changing
         * this call, the constructor and the Builder fields together. Unset values pass as null,
         * so build on a fresh Builder gives a request whose every getter returns null.
         */
        public FindNotesRequestDto build() {
            return new FindNotesRequestDto(getSort(), getFilters(), getFilterNoteIds(), getQuery(), getIsTrashed(), 
                getNoteFields(), getNoteLimit(), getPreviousNoteLimit(), getStart(), getNoteTotalField(), 
                getFacets(), getUserLanguage(), getTzoMinutes(), getFacetFindText(), getResource(), getAnchorSettings());
        }
    }
}
