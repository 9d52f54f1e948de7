/*
 * Holds the list of note style statuses returned for a status request, set once through the
 * constructor.
 */
package com.lansavio.notesapi.v1.models;

import java.util.List;

public class GetNoteStyleStatusesResponseDto
{
    public GetNoteStyleStatusesResponseDto(List<NoteStyleStatusDto> statuses)
    {
        m_statuses = statuses;
    }

    private List<NoteStyleStatusDto> m_statuses;

    public List<NoteStyleStatusDto> getStatuses() { return m_statuses; }

    public static class Builder
    {
        private List<NoteStyleStatusDto> m_statuses = null;

        public List<NoteStyleStatusDto> getStatuses() { return m_statuses; }
        public void setStatuses(List<NoteStyleStatusDto> statuses) { m_statuses = statuses; }

        /**
         * Builds from the list last set, or null if setStatuses was never called; repeated builds
         * share that same list reference.
         */
        public GetNoteStyleStatusesResponseDto build()
        {
            return new GetNoteStyleStatusesResponseDto(
                getStatuses());
        }
    }
}
