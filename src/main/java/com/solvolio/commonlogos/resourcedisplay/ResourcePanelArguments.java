package com.solvolio.commonlogos.resourcedisplay;

import androidx.annotation.Nullable;

import com.solvolio.commonlogos.reading.ReadingPanelArguments;
import com.solvolio.digitallibrary.InlineSearchDisplayData;
import com.solvolio.digitallibrary.visualmarkup.inlinesearch.InlineSearchMatchVisualFilter;

import java.util.List;

/** This class is a message Java class, passed as one of the main arguments for 
 * creating a new panel. */
public abstract class ResourcePanelArguments extends
		ReadingPanelArguments
{

	/**
	 * Null when the arguments do not name a resource, as for a reload.
	 */
	@Nullable
	public abstract String getRequestedResourceId();

	/**
	 * Optional inline search state carried into the new panel; any of these may be null.
	 */
	public @Nullable String inlineSearchQuery;
	public @Nullable String inlineSearchReferenceRangeTitle;
	public @Nullable List<InlineSearchMatchVisualFilter.InlineSearchMatchItem> inlineSearchMatches;
	public @Nullable InlineSearchDisplayData inlineSearchDisplayData;
}
