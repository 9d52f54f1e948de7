package com.solvolio.digitallibrary.visualmarkup;

import java.util.List;

/**
 * Read-only class contains the data for storing & reading a sequence of cached information--e.g., notes or links.
 * @param InfoType Type parameter referencing the type of information that is being cached.
 *
 */
public final class CachedInfosResult<InfoType>
{
	/**
	 * Fields have no setters; values stay at their defaults unless filled in from outside, such as
	 * by a deserializer.
	 */
	private List<InfoType> m_notes;
	private String m_eTag;
	/**
	 * An unset status code reads as 0.
	 */
	private int m_statusCode;
	
	public List<InfoType> getNotes()
	{
		return m_notes;
	}
	public String getETag()
	{
		return m_eTag;
	}
	public int getStatusCode()
	{
		return m_statusCode;
	}
}
