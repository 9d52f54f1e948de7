package com.lansavio.notesapi.v1.models;

import java.util.List;

public class CreateNotebooksRequestDto
{
	/**
	 * The notebooks to create.
	 */
	private List<NotebookDto> m_notebooks;

	/**
	 * Operations to perform after capturing the original notebook.  Notebooks are retrieved from the
	 * notebooks collection and operations performed in the order specified.
	 */
	private List<NotebookOperationDto> m_operations;

	/**
	 * The set of properties that should be returned for each notebook.
	 */
	private List<NotebookField> m_notebookFields;

	/**
	 * The language of the user making the request.
	 */
	private String m_userLanguage;

	/**
	 * The lists are stored as given, so the order of the operations list is the order the
	 * operations run in.
	 */
	public CreateNotebooksRequestDto(List<NotebookDto> notebooks, List<NotebookOperationDto> operations,
		List<NotebookField> notebookFields, String userLanguage)
	{
		m_notebooks = notebooks;
		m_operations = operations;
		m_notebookFields = notebookFields;
		m_userLanguage = userLanguage;
	}

	/**
	 * The notebooks to create.
	 */
	public List<NotebookDto> getNotebooks()
	{
		return m_notebooks;
	}

	/**
	 * Operations to perform after capturing the original notebook.  Notebooks are retrieved from the
	 * notebooks collection and operations performed in the order specified.
	 */
	public List<NotebookOperationDto> getOperations()
	{
		return m_operations;
	}

	/**
	 * The set of properties that should be returned for each notebook.
	 */
	public List<NotebookField> getNotebookFields()
	{
		return m_notebookFields;
	}

	/**
	 * The language of the user making the request.
	 */
	public String getUserLanguage()
	{
		return m_userLanguage;
	}

	/**
	 * Fields start as null; any field left unset is passed to the dto as null.
	 */
	public static class Builder
	{
		/**
		 * The notebooks to create.
		 */
		private List<NotebookDto> m_notebooks = null;

		/**
		 * Operations to perform after capturing the original notebook.  Notebooks are retrieved from the
		 * notebooks collection and operations performed in the order specified.
		 */
		private List<NotebookOperationDto> m_operations = null;

		/**
		 * The set of properties that should be returned for each notebook.
		 */
		private List<NotebookField> m_notebookFields = null;

		/**
		 * The language of the user making the request.
		 */
		private String m_userLanguage = null;

		/**
		 * The notebooks to create.
		 */
		public List<NotebookDto> getNotebooks()
		{
			return m_notebooks;
		}

		public void setNotebooks(List<NotebookDto> notebooks)
		{
			m_notebooks = notebooks;
		}

		/**
		 * Operations to perform after capturing the original notebook.  Notebooks are retrieved from the
		 * notebooks collection and operations performed in the order specified.
		 */
		public List<NotebookOperationDto> getOperations()
		{
			return m_operations;
		}

		public void setOperations(List<NotebookOperationDto> operations)
		{
			m_operations = operations;
		}

		/**
		 * The set of properties that should be returned for each notebook.
		 */
		public List<NotebookField> getNotebookFields()
		{
			return m_notebookFields;
		}

		public void setNotebookFields(List<NotebookField> notebookFields)
		{
			m_notebookFields = notebookFields;
		}

		/**
		 * The language of the user making the request.
		 */
		public String getUserLanguage()
		{
			return m_userLanguage;
		}

		public void setUserLanguage(String userLanguage)
		{
			m_userLanguage = userLanguage;
		}

		public CreateNotebooksRequestDto build()
		{
			// Argument order must match the constructor: notebooks, operations, fields, language.
			return new CreateNotebooksRequestDto(getNotebooks(), getOperations(), getNotebookFields(), getUserLanguage());
		}
	}
}
