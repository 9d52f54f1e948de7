package com.lansavio.notesapi.v1.models;

import java.util.List;

public class CreateNotesRequestDto
{
	/**
	 * The notes to create.
	 */
	private List<NoteDto> m_notes;

	/**
	 * Operations to perform after capturing the original note.  Notes are retrieved from the
	 * notes collection and operations performed in the order specified.
	 */
	private List<NoteOperationDto> m_operations;

	/**
	 * The set of properties that should be returned for each note.
	 */
	private List<NoteField> m_noteFields;

	/**
	 * Concurrency and change tracking information for the operation.
	 */
	private NoteAnchorSettingsDto m_anchorSettings;

	/**
	 * The lists are stored as given, so the order of the operations list is the order the
	 * operations run in.
	 */
	public CreateNotesRequestDto(List<NoteDto> notes, List<NoteOperationDto> operations,
		List<NoteField> noteFields, NoteAnchorSettingsDto anchorSettings)
	{
		m_notes = notes;
		m_operations = operations;
		m_noteFields = noteFields;
		m_anchorSettings = anchorSettings;
	}

	/**
	 * The notes to create.
	 */
	public List<NoteDto> getNotes()
	{
		return m_notes;
	}

	/**
	 * Operations to perform after capturing the original note.  Notes are retrieved from the
	 * notes collection and operations performed in the order specified.
	 */
	public List<NoteOperationDto> getOperations()
	{
		return m_operations;
	}

	/**
	 * The set of properties that should be returned for each note.
	 */
	public List<NoteField> getNoteFields()
	{
		return m_noteFields;
	}

	/**
	 * Concurrency and change tracking information for the operation.
	 */
	public NoteAnchorSettingsDto getAnchorSettings()
	{
		return m_anchorSettings;
	}

	/**
	 * Fields start as null; any field left unset is passed to the dto as null.
	 */
	public static class Builder
	{
		/**
		 * The notes to create.
		 */
		private List<NoteDto> m_notes = null;

		/**
		 * Operations to perform after capturing the original note.  Notes are retrieved from the
		 * notes collection and operations performed in the order specified.
		 */
		private List<NoteOperationDto> m_operations = null;

		/**
		 * The set of properties that should be returned for each note.
		 */
		private List<NoteField> m_noteFields = null;

		/**
		 * Concurrency and change tracking information for the operation.
		 */
		private NoteAnchorSettingsDto m_anchorSettings = null;

		/**
		 * The notes to create.
		 */
		public List<NoteDto> getNotes()
		{
			return m_notes;
		}

		public void setNotes(List<NoteDto> notes)
		{
			m_notes = notes;
		}

		/**
		 * Operations to perform after capturing the original note.  Notes are retrieved from the
		 * notes collection and operations performed in the order specified.
		 */
		public List<NoteOperationDto> getOperations()
		{
			return m_operations;
		}

		public void setOperations(List<NoteOperationDto> operations)
		{
			m_operations = operations;
		}

		/**
		 * The set of properties that should be returned for each note.
		 */
		public List<NoteField> getNoteFields()
		{
			return m_noteFields;
		}

		public void setNoteFields(List<NoteField> noteFields)
		{
			m_noteFields = noteFields;
		}

		/**
		 * Concurrency and change tracking information for the operation.
		 */
		public NoteAnchorSettingsDto getAnchorSettings()
		{
			return m_anchorSettings;
		}

		public void setAnchorSettings(NoteAnchorSettingsDto anchorSettings)
		{
			m_anchorSettings = anchorSettings;
		}

		public CreateNotesRequestDto build()
		{
			// Argument order must match the constructor: notes, operations, fields, anchor
			// settings.
			return new CreateNotesRequestDto(getNotes(), getOperations(), getNoteFields(), getAnchorSettings());
		}
	}
}
