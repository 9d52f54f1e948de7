package com.solvolio.commonlogos.resourcedisplay;

import androidx.fragment.app.Fragment;

import com.solvolio.commonlogos.reading.ReadingPanelKind;

/** The reading panel interface for fragments hosted by an 
 * {@link IReadingFragment}. */
public interface IReadingPanelFragment
{
	/**
	 * Exposes the fragment behind this panel so callers can use it as a fragment.
	 */
	Fragment getFragment();
	
	/**
	 * The reader hosting this panel.
	 */
	public IReadingFragment getParent();

	public ReadingPanelKind getReadingPanelKind();
}
