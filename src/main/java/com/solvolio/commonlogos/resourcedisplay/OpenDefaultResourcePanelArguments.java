/*
 * Arguments for opening a panel on a default resource named only by its id, rather than by a
 * Resource object. They also carry the optional id of the resource shown in the other pane and
 * optional header and footer options, all stored unchanged in final fields.
 */
package com.solvolio.commonlogos.resourcedisplay;

import androidx.annotation.Nullable;

import com.solvolio.commonlogos.HeaderFooterOptions;
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments;

public class OpenDefaultResourcePanelArguments extends ResourcePanelArguments
{
	public final ReadingPanelNavigationArguments panelNavigationArguments;
	public final String defaultResourceId;
	public final String otherPaneResourceId;
	public final HeaderFooterOptions headerFooterOptions;
	
	public OpenDefaultResourcePanelArguments(ReadingPanelNavigationArguments panelNavigationArguments,
			String defaultResourceId, @Nullable String otherPaneResourceId,
			@Nullable HeaderFooterOptions headerFooterOptions)						
	{
		this.panelNavigationArguments = panelNavigationArguments;
		this.defaultResourceId = defaultResourceId;
		this.otherPaneResourceId = otherPaneResourceId;
		this.headerFooterOptions = headerFooterOptions;
	}

	/**
	 * Reports the default id as the requested one. Since the constructor does not check it, this
	 * returns null if null was passed in.
	 */
	@Override
	public String getRequestedResourceId()
	{
		return defaultResourceId;
	}
}
