/*
 * Bean for one aggregated note position. It holds how many notes start there, the starting
 * reference, an optional resource offset and whether the current account has one of the notes.
 */
package com.solvolio.digitallibrary.web;

public final class NotesAggregatePositionDto
{
	private int m_count;
	private NotesReferenceDto m_startReference;
	/**
	 * Boxed, so a missing offset stays null instead of defaulting to 0 like m_count.
	 */
	private Integer m_resourceOffset;
	/**
	 * Defaults to false until set.
	 */
	private boolean m_currentAccountHasNote;

	public int getCount()
	{
		return m_count;
	}

	public void setCount(int count)
	{
		m_count = count;
	}

	public NotesReferenceDto getStartReference()
	{
		return m_startReference;
	}

	public void setStartReference(NotesReferenceDto startReference)
	{
		m_startReference = startReference;
	}

	public Integer getResourceOffset()
	{
		return m_resourceOffset;
	}

	public void setResourceOffset(Integer resourceOffset)
	{
		m_resourceOffset = resourceOffset;
	}

	public boolean getCurrentAccountHasNote()
	{
		return m_currentAccountHasNote;
	}

	public void setCurrentAccountHasNote(boolean currentAccountHasNote)
	{
		m_currentAccountHasNote = currentAccountHasNote;
	}
}
