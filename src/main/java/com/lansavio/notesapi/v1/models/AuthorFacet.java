package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Valid facet ops:
 * <ul>
 *   <li><code>user</code> - the note was authored by the current user
 *   <li><code>notUser</code> - the note was authored by another user
 * </ul>
 */
public enum AuthorFacet
{
	/**
	 * The string in parentheses is the form written to and read from JSON.
	 */
	USER("user"),
	NOTUSER("notUser");

	private String m_value;

	AuthorFacet(String value)
	{
		m_value = value;
	}

	@JsonValue
	public String getValue()
	{
		return m_value;
	}

	@Override
	public String toString()
	{
		return String.valueOf(m_value);
	}

	@JsonCreator
	public static AuthorFacet fromValue(String text)
	{
		// Matches the JSON text case-sensitively; an unknown or null text gives null instead of
		// throwing.
		for (AuthorFacet facet : values())
			if (String.valueOf(facet).equals(text))
				return facet;
		return null;
	}
}
