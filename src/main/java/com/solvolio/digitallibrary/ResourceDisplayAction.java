/*
 * Immutable description of a hyperlink action: its link type, target resource id and a data
 * string, built from an integer link type plus two strings.
 */
package com.solvolio.digitallibrary;

import com.solvolio.utility.UsedByNative;

@UsedByNative
public final class ResourceDisplayAction
{
	private final ResourceDisplayLinkType m_displayLink;
	private final String m_resourceId;
	private final String m_data;

	ResourceDisplayAction(int displayLinkInt, String resourceId, String data)
	{
		// The int indexes ResourceDisplayLinkType in declaration order, e.g. 3 gives
		// RESOURCE_JUMP_POSITION; an out-of-range value throws ArrayIndexOutOfBoundsException.
		m_displayLink = ResourceDisplayLinkType.values()[displayLinkInt];
		m_resourceId = resourceId;
		m_data = data;
	}

	public String getData() {
		return m_data;
	}

	public ResourceDisplayLinkType getDisplayLink()
	{
		return m_displayLink;
	}

	public String getResourceId()
	{
		return m_resourceId;
	}
}
