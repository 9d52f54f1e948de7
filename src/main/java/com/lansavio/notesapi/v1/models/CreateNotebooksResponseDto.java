package com.lansavio.notesapi.v1.models;

import com.lansavio.facility.ServiceResultOfT;

import java.util.List;

public class CreateNotebooksResponseDto
{
	/**
	 * The results for each notebook record requested.
	 */
	private List<ServiceResultOfT<NotebookDto>> m_results;

	/**
	 * Holds one result per requested notebook, each of which may have succeeded or failed.
	 */
	public CreateNotebooksResponseDto(List<ServiceResultOfT<NotebookDto>> results)
	{
		m_results = results;
	}

	/**
	 * The results for each notebook record requested.
	 */
	public List<ServiceResultOfT<NotebookDto>> getResults()
	{
		return m_results;
	}

	/**
	 * Fields start as null; calling build without setResults yields a dto whose results are null.
	 */
	public static class Builder
	{
		/**
		 * The results for each notebook record requested.
		 */
		private List<ServiceResultOfT<NotebookDto>> m_results = null;

		/**
		 * The results for each notebook record requested.
		 */
		public List<ServiceResultOfT<NotebookDto>> getResults()
		{
			return m_results;
		}

		public void setResults(List<ServiceResultOfT<NotebookDto>> results)
		{
			m_results = results;
		}

		public CreateNotebooksResponseDto build()
		{
			return new CreateNotebooksResponseDto(getResults());
		}
	}
}
