package com.lansavio.notesapi.v1.models;

/**
 * Params for AutocompleteTags.
 */
public class AutocompleteTagsRequestDto
{
	/**
	 * Tag text to autocomplete.
	 * May be null to select top tags for the specified document.
	 */
	private String m_text;
	
	/**
	 * Limit on the number of tags to return.
	 * May be null if no limit is desired.
	 */
	private java.lang.Integer m_limit;

	/**
	 * Both values may be null; a null limit asks for no limit and a null text asks for the
	 * document's top tags.
	 */
	public AutocompleteTagsRequestDto(String text, Integer limit)
	{
		m_text = text;
		m_limit = limit;
	}

	/**
	 * Tag text to autocomplete. May be null to select top tags for the specified document.
	 */
	public String getText()
	{
		return m_text;
	}

	/**
	 * Limit on the number of tags to return. May be null if no limit is desired.
	 */
	public Integer getLimit()
	{
		return m_limit;
	}

	/**
	 * Fields start as null, so build with nothing set asks for unlimited top tags. Each build
	 * creates a new dto from the current field values, and the builder can be reused.
	 */
	public static class Builder
	{
		/**
		 * Tag text to autocomplete. May be null to select top tags for the specified document.
		 */
		private String m_text = null;

		/**
		 * Limit on the number of tags to return. May be null if no limit is desired.
		 */
		private Integer m_limit = null;

		/**
		 * Tag text to autocomplete. May be null to select top tags for the specified document.
		 */
		public String getText()
		{
			return m_text;
		}

		public void setText(String text)
		{
			m_text = text;
		}

		/**
		 * Limit on the number of tags to return. May be null if no limit is desired.
		 */
		public Integer getLimit()
		{
			return m_limit;
		}

		public void setLimit(Integer limit)
		{
			m_limit = limit;
		}

		public AutocompleteTagsRequestDto build()
		{
			return new AutocompleteTagsRequestDto(getText(), getLimit());
		}
	}
}
