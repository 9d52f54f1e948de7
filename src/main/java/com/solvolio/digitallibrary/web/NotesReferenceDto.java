/*
 * Bean wrapping a single raw reference string, which is null until set.
 */
package com.solvolio.digitallibrary.web;

public class NotesReferenceDto
{
	public NotesReferenceDto() { }

	private String m_raw;

	public String getRaw()
	{
		return m_raw;
	}

	public void setRaw(String raw)
	{
		m_raw = raw;
	}
}
