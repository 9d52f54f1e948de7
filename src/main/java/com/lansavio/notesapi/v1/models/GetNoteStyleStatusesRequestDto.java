/*
 * Holds a list of note styles for a status request; the outer object exposes only a getter, so its
 * value is set through the constructor or through the Builder, whose build passes its current list
 * along.
 */
package com.lansavio.notesapi.v1.models;

import java.util.List;

public class GetNoteStyleStatusesRequestDto
{
    public GetNoteStyleStatusesRequestDto(List<NoteStyleDto> styles)
    {
        m_styles = styles;
    }

    private List<NoteStyleDto> m_styles;

    public List<NoteStyleDto> getStyles() { return m_styles; }

    public static class Builder
    {
        private List<NoteStyleDto> m_styles = null;

        public List<NoteStyleDto> getStyles() { return m_styles; }
        public void setStyles(List<NoteStyleDto> styles) { m_styles = styles; }

        public GetNoteStyleStatusesRequestDto build()
        {
            return new GetNoteStyleStatusesRequestDto(
                getStyles());
        }
    }
}
