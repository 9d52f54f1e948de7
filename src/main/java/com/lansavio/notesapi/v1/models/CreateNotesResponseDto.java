package com.lansavio.notesapi.v1.models;

import com.lansavio.facility.ServiceResultOfT;

import java.util.List;

public class CreateNotesResponseDto
{
	/**
	 * The results for each note record requested.
	 */
	private List<ServiceResultOfT<NoteDto>> m_results;

	/**
	 * Holds one result per requested note, each of which may have succeeded or failed.
	 */
	public CreateNotesResponseDto(List<ServiceResultOfT<NoteDto>> results)
	{
		m_results = results;
	}

	/**
	 * The results for each note record requested.
	 */
	public List<ServiceResultOfT<NoteDto>> getResults()
	{
		return m_results;
	}

	/**
	 * Fields start as null; calling build without setResults yields a dto whose results are null.
	 */
	public static class Builder
	{
		/**
		 * The results for each note record requested.
		 */
		private List<ServiceResultOfT<NoteDto>> m_results = null;

		/**
		 * The results for each note record requested.
		 */
		public List<ServiceResultOfT<NoteDto>> getResults()
		{
			return m_results;
		}

		public void setResults(List<ServiceResultOfT<NoteDto>> results)
		{
			m_results = results;
		}

		public CreateNotesResponseDto build()
		{
			return new CreateNotesResponseDto(getResults());
		}
	}
}
