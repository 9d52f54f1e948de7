/*
 * Immutable bundle of what accompanies a reading panel navigation: a numeric id, the source that
 * triggered it, pane linking options and history options. toString prints all four fields in a
 * bracketed list.
 */
package com.solvolio.commonlogos.reading;

import com.solvolio.commonlogos.HistoryOptions;
import com.solvolio.commonlogos.NavigationSource;
import com.solvolio.commonlogos.PaneLinkOptions;

public final class ReadingPanelNavigationArguments
{
	/**
	 * Set only by the constructor, and no argument is checked. Null options pass through, and
	 * StringBuilder prints them as "null".
	 */
	private final int m_navigationId;
	private final NavigationSource m_navigationSource;
	private final PaneLinkOptions m_paneLinkOptions;
	private final HistoryOptions m_historyOptions;

	public ReadingPanelNavigationArguments(int navigationId, NavigationSource navigationSource,
										   PaneLinkOptions paneLinkOptions, HistoryOptions historyOptions)
	{
		m_navigationId = navigationId;
		m_navigationSource = navigationSource;
		m_paneLinkOptions = paneLinkOptions;
		m_historyOptions = historyOptions;
	}
	
	public int getNavigationId() { return m_navigationId; }
	
	public NavigationSource getNavigationSource() { return m_navigationSource; }
	
	public PaneLinkOptions getPaneLinkOptions() { return m_paneLinkOptions; }
	
	public HistoryOptions getHistoryOptions() { return m_historyOptions; }
	
	@Override
	public String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("ReadingPanelNavigationArguments[");
		stringBuilder.append("id=").append(m_navigationId);
		stringBuilder.append(", source=").append(m_navigationSource);
		stringBuilder.append(", linkOptions=").append(m_paneLinkOptions);
		stringBuilder.append(", historyOptions=").append(m_historyOptions);
		stringBuilder.append("]");
		return stringBuilder.toString();
	}
}
