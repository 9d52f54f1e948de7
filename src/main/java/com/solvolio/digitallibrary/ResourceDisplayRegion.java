/*
 * Result of a hit test on a display: its rects, any hyperlink under it, milestones and DRM
 * restrictions, with subclasses providing the text range and selected text.
 */
package com.solvolio.digitallibrary;

import android.graphics.Rect;

import java.util.Collections;
import java.util.List;

public abstract class ResourceDisplayRegion
{
	private final ResourceDisplayAction m_activeHyperlink;
	private final Rect[] m_rects;
	private final List<Milestone> m_milestones;
	private final DrmRestrictions m_drmRestrictions;

	ResourceDisplayRegion(Rect[] rects, ResourceDisplayAction activeHyperlink, 
			List<Milestone> milestones, DrmRestrictions drmRestrictions)
	{
		m_rects = rects;
		m_activeHyperlink = activeHyperlink;
		// Null milestones and restrictions become an empty list and the no-restriction set; rects
		// and hyperlink are kept as given and may be null.
		m_milestones = milestones != null ? milestones : Collections.<Milestone>emptyList();
		m_drmRestrictions = drmRestrictions != null ? drmRestrictions : DrmRestrictions.getNoRestrictions();
	}

	public abstract ResourceTextRange getTextRange();
	
	public ResourceDisplayAction getActiveHyperlink()
	{
		return m_activeHyperlink;
	}
	
	/**
	 * Gets the bounding rect (the last rect), or null if there are no rects.
	 */
	public Rect getBoundingRect()
	{
		// With null rects the index is -2 and with an empty array -1, both giving null; with three
		// rects it is 2, the last one.
		int lastIndex = (m_rects != null ? m_rects.length : -1) - 1;
		return lastIndex < 0 ? null : m_rects[lastIndex];
	}
	
	public Rect[] getRects()
	{
		return m_rects;
	}
	
	public List<Milestone> getMilestones()
	{
		return m_milestones;
	}

	public abstract String getSelectionPlainText(boolean includeFootnotes);

	public abstract String getSelectionRichText();

	public DrmRestrictions getDrmRestrictions()
	{
		return m_drmRestrictions;
	}
}
