/*
 * Holds the shared list of history item loaders, containing ResourcePanelHistoryItem's loader, for
 * passing to ReadingPanelHistoryItemLoaderManager; the class cannot be instantiated.
 */
package com.solvolio.commonlogos.reading;

import com.google.common.collect.Lists;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelHistoryItem;

import java.util.List;

public final class SharedReadingPanelHistoryItemLoaders
{
	public static final List<ReadingPanelHistoryItemLoader> LOADERS = Lists.<ReadingPanelHistoryItemLoader>newArrayList(
		ResourcePanelHistoryItem.LOADER);
	
	private SharedReadingPanelHistoryItemLoaders()
	{		
	}
}
