/*
 * Records one visited location in a resource panel's navigation history: the resource id, a
 * position string, a page-turn flag and inline search text. Items round-trip through a
 * ParametersDictionary. saveToParametersDictionaryCore writes keys that the dictionary
 * constructor, reached through LOADER, reads back under the same names, so the two must change
 * together. getReadingFeatureArguments turns a saved item back into a resource URI, plus optional
 * reload arguments, for reopening the panel.
 */
package com.solvolio.commonlogos.resourcedisplay;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.solvolio.commonlogos.LogosUriUtility;
import com.solvolio.commonlogos.NavigationSource;
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem;
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItemLoader;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.StringUtility;

public final class ResourcePanelHistoryItem
	extends ReadingPanelHistoryItem
	implements ResourceBackedHistoryItem
{
	private final String m_resourceId;
	private final String m_resourcePosition;
	/**
	 * Not final, unlike the other fields, because replaceIsPageTurn can change it after
	 * construction.
	 */
	private boolean m_isPageTurn;
	private final String m_inlineSearchQuery;
	private final String m_inlineSearchReferenceRangeTitle;

	/**
	 * Uses the same name string that getName returns, and loading delegates to the dictionary
	 * constructor.
	 */
	public static final ReadingPanelHistoryItemLoader LOADER = new ReadingPanelHistoryItemLoader( "ResourcePanelHistoryItem" )
	{
		@Override
		public ReadingPanelHistoryItem load( ParametersDictionary parameters )
		{
			return new ResourcePanelHistoryItem( parameters );
		}

	};
	
	public ResourcePanelHistoryItem( String historyItemTitle, String worksheetSectionId,
									int navigateResourcePanelRequestId, NavigationSource navigationSource,
									String resourceId, String resourcePosition, boolean isPageTurn,
									String inlineSearchQuery, String inlineSearchReferenceRangeTitle )
	{
		super( historyItemTitle, worksheetSectionId, navigateResourcePanelRequestId, navigationSource );

		m_resourceId = resourceId;
		m_resourcePosition = resourcePosition;
		m_isPageTurn = isPageTurn;
		m_inlineSearchQuery = inlineSearchQuery;
		m_inlineSearchReferenceRangeTitle = inlineSearchReferenceRangeTitle;
	}

	@Override
	protected String getName()
	{
		return "ResourcePanelHistoryItem";
	}

	public ResourcePanelHistoryItem( ParametersDictionary parameters )
	{
		super( parameters );
		
		m_resourceId = parameters.get("ResourceId");
		m_resourcePosition = parameters.get("ResourcePosition");
		// Boolean.parseBoolean reads null or any text other than "true" (ignoring case) as false.
		m_isPageTurn = Boolean.parseBoolean( parameters.get( "IsPageTurn" ) );
		m_inlineSearchQuery = parameters.get( "InlineSearchQuery" );
		m_inlineSearchReferenceRangeTitle = parameters.get( "ReferenceRangeTitle" );
	}
	
	public String getInlineSearchQuery()
	{
		return m_inlineSearchQuery;
	}

	public String getInlineSearchreferenceRangeTitle()
	{
		return m_inlineSearchReferenceRangeTitle;
	}

	@Override
	public String getResourceId()
	{
		return m_resourceId;
	}

	public String getResourcePosition()
	{
		return m_resourcePosition;
	}

	public boolean isPageTurn()
	{
		return m_isPageTurn;
	}

	public void replaceIsPageTurn( boolean isPageTurn )
	{
		m_isPageTurn = isPageTurn;
	}

	@Override
	protected void saveToParametersDictionaryCore(ParametersDictionary dictionary)
	{
		super.saveToParametersDictionaryCore(dictionary);
		dictionary.put( "ResourceId", m_resourceId );
		// Position is skipped when null, so an item that canNavigate rejects is saved without a
		// ResourcePosition key.
		if (m_resourcePosition != null)
		{
			dictionary.put("ResourcePosition", m_resourcePosition);
		}
		dictionary.put( "IsPageTurn", String.valueOf( m_isPageTurn ) );
		dictionary.put( "InlineSearchQuery", m_inlineSearchQuery );
		dictionary.put( "ReferenceRangeTitle", m_inlineSearchReferenceRangeTitle );
	}

	/**
	 * Navigation needs a position; an item with only a resource id is reported as not navigable.
	 */
	@Override
	public boolean canNavigate()
	{
		return m_resourcePosition != null;
	}

	@Override
	public String toString()
	{
		return "ResourcePanelHistoryItem{" +
			"m_resourceId='" + m_resourceId + '\'' +
			", m_resourcePosition='" + m_resourcePosition + '\'' +
			", m_isPageTurn=" + m_isPageTurn +
			"} " + super.toString();
	}

	@Override
	public Drawable getIcon(Context context)
	{
		return null;
	}

	@Override
	public ReadingFeatureArguments getReadingFeatureArguments()
	{
		ResourcePanelArguments panelArguments = null;
		// Reload arguments are attached only when a non-empty inline search query was saved;
		// otherwise the panel arguments stay null and only the URI and worksheet section are
		// passed. For example, the query "grace" yields reload arguments carrying "grace" and its
		// range title, while an empty query yields null.
		if (!StringUtility.isNullOrEmpty(m_inlineSearchQuery)) {
			ReloadResourcePanelArguments reloadResourcePanelArguments = new ReloadResourcePanelArguments();
			reloadResourcePanelArguments.inlineSearchQuery = m_inlineSearchQuery;
			reloadResourcePanelArguments.inlineSearchReferenceRangeTitle = m_inlineSearchReferenceRangeTitle;
			panelArguments = reloadResourcePanelArguments;
		}
		return new ReadingFeatureArguments( LogosUriUtility.createLogosResUri( m_resourceId, m_resourcePosition), panelArguments, getWorksheetSectionId());
	}
}
