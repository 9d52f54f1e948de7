/*
 * Carries the list of note style changes sent to the change-styles call. The Builder collects the
 * list through its setter and build hands it to the constructor; a list that was never set stays
 * null.
 */
package com.lansavio.notesapi.v1.models;

import java.util.List;

/**
 * Request parms for ChangeNoteStyles.
 */
public class ChangeNoteStylesRequestDto
{
	/**
	 * Requested changes.
	 */
	private List<NoteStyleChangeDto> m_changes;

	public ChangeNoteStylesRequestDto(List<NoteStyleChangeDto> changes)
	{
		m_changes = changes;
	}

	/**
	 * Requested changes.
	 */
	public List<NoteStyleChangeDto> getChanges()
	{
		return m_changes;
	}

	public static class Builder
	{
		/**
		 * Requested changes.
		 */
		private List<NoteStyleChangeDto> m_changes = null;

		/**
		 * Requested changes.
		 */
		public List<NoteStyleChangeDto> getChanges()
		{
			return m_changes;
		}

		public void setChanges(List<NoteStyleChangeDto> changes)
		{
			m_changes = changes;
		}

		public ChangeNoteStylesRequestDto build()
		{
			return new ChangeNoteStylesRequestDto(getChanges());
		}
	}
}
