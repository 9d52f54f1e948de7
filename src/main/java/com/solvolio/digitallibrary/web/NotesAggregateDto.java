/*
 * Bean wrapper around a list of note aggregate positions. The list is stored as given and is null
 * until set.
 */
package com.solvolio.digitallibrary.web;

import java.util.List;

public final class NotesAggregateDto
{
	private List<NotesAggregatePositionDto> m_positions;

	public List<NotesAggregatePositionDto> getPositions()
	{
		return m_positions;
	}

	public void setPositions(List<NotesAggregatePositionDto> positions)
	{
		m_positions = positions;
	}
}
