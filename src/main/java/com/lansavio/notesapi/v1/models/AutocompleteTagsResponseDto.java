/*
 * Holds the tag list returned by the tag autocomplete call, set once through the constructor or
 * gathered with the mutable Builder, whose build passes its current list to the constructor, null
 * if never set.
 */
package com.lansavio.notesapi.v1.models;

import java.util.List;

/**
 * Result for AutocompleteTags.
 */
public class AutocompleteTagsResponseDto
{
	/**
	 * NoteTag list.
	 */
	private List<NoteTagDto> m_tags;

	public AutocompleteTagsResponseDto(List<NoteTagDto> tags)
	{
		m_tags = tags;
	}

	/**
	 * NoteTag list.
	 */
	public List<NoteTagDto> getTags()
	{
		return m_tags;
	}

	public static class Builder
	{
		/**
		 * NoteTag list.
		 */
		private List<NoteTagDto> m_tags = null;

		/**
		 * NoteTag list.
		 */
		public List<NoteTagDto> getTags()
		{
			return m_tags;
		}

		public void setTags(List<NoteTagDto> tags)
		{
			m_tags = tags;
		}

		public AutocompleteTagsResponseDto build()
		{
			return new AutocompleteTagsResponseDto(getTags());
		}
	}
}
