/*
 * Abstract factory that rebuilds a ReadingPanelHistoryItem from a saved dictionary; its name is
 * matched against the dictionary's "Name" entry.
 */
package com.solvolio.commonlogos.reading;

import com.solvolio.utility.ParametersDictionary;

public abstract class ReadingPanelHistoryItemLoader
{
	private final String m_name;
	
	public ReadingPanelHistoryItemLoader(String name)
	{
		m_name = name;
	}
	
	public String getName()
	{
		return m_name;
	}
	
	public abstract ReadingPanelHistoryItem load(ParametersDictionary loader);
}
