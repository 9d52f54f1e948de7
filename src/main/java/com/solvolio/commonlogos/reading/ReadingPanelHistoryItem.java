/*
 * Base class for entries in a reading panel's history. Each entry holds a title, a worksheet
 * section id, a navigation id and a navigation source. Subclasses supply a name, an icon, reading
 * arguments and whether navigation is possible. saveToString writes the fields into a
 * ParametersDictionary and returns its string form. The protected dictionary constructor reads the
 * same keys back, so the keys in both places must stay in step.
 */
package com.solvolio.commonlogos.reading;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.solvolio.commonlogos.NavigationSource;
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments;
import com.solvolio.utility.ParametersDictionary;

public abstract class ReadingPanelHistoryItem
{
	private final String m_historyTitle;
	/**
	 * The only mutable field; updateWorksheetSection replaces it after construction.
	 */
	private String m_worksheetSectionId;
	private final int m_navigationId;
	private final NavigationSource m_navigationSource;
	
	public String getHistoryTitle()
	{
		return m_historyTitle;
	}
	
	public String getWorksheetSectionId()
	{
		return m_worksheetSectionId; 
	}
	
	public void updateWorksheetSection(String sectionId)
	{
		m_worksheetSectionId = sectionId;
	}

	public int getNavigationId()
	{
		return m_navigationId;
	}
	
	public NavigationSource getNavigationSource()
	{
		return m_navigationSource;
	}
	
	/**
	 * Written under the "Name" key by saveToParametersDictionaryCore, where
	 * ReadingPanelHistoryItemLoaderManager matches it against loader names to pick the loader that
	 * rebuilds the item.
	 */
	protected abstract String getName();
	
	public abstract Drawable getIcon(Context context);	
	
	public abstract ReadingFeatureArguments getReadingFeatureArguments();	
	
	public abstract boolean canNavigate();
		
	/**
	 * Final, so every subclass serializes through saveToParametersDictionaryCore, which overrides
	 * can extend with their own keys.
	 */
	public final String saveToString()
	{
		ParametersDictionary saved = new ParametersDictionary();
		saveToParametersDictionaryCore(saved);
		return saved.toString();
	}
	
	@Override
	public String toString()
	{
		return "ReadingPanelHistoryItem{" +
				"Class: " + this.getClass().getSimpleName() +
				", m_historyTitle='" + m_historyTitle + '\'' +
				", m_worksheetSectionId='" + m_worksheetSectionId + '\'' +
				", m_navigationId=" + m_navigationId +
				", m_navigationSource=" + m_navigationSource +
				", readingFeatureArguments=" + getReadingFeatureArguments() +
				'}';
	}
	
	//
	// Protected
	//
	
	protected ReadingPanelHistoryItem(
			String historyTitle,
			String worksheetSectionId,
			int navigationId,
			NavigationSource navigationSource)
	{
		m_historyTitle = historyTitle;
		m_worksheetSectionId = worksheetSectionId;
		m_navigationId = navigationId;
		m_navigationSource = navigationSource;
	}
	
	protected ReadingPanelHistoryItem(ParametersDictionary saved)
	{
		m_historyTitle = saved.get("HistoryTitle");
		m_worksheetSectionId = saved.get("WorksheetSectionId");
		// NavigationId is stored as a decimal string, so parseInt reverses String.valueOf; a
		// non-numeric value throws NumberFormatException.
		m_navigationId = Integer.parseInt(saved.get("NavigationId"));
		// The source is stored by its enum name(), so valueOf must receive exactly that constant
		// name or it throws IllegalArgumentException.
		m_navigationSource = NavigationSource.valueOf(saved.get("NavigationSource"));
	}
	
	protected void saveToParametersDictionaryCore(ParametersDictionary saver)
	{
		saver.put("Name", getName());
		saver.put("HistoryTitle", m_historyTitle);
		saver.put("WorksheetSectionId", m_worksheetSectionId);
		saver.put("NavigationId", String.valueOf(m_navigationId));
		saver.put("NavigationSource", m_navigationSource.name());
	}
}
