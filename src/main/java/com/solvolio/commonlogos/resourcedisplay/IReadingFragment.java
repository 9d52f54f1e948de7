package com.solvolio.commonlogos.resourcedisplay;

import androidx.annotation.Nullable;

import com.solvolio.commonlogos.HeaderFooterOptions;
import com.solvolio.commonlogos.reading.actionbar.IReadingActionBar;

/** Interface for a UI element that supports reading. */
public interface IReadingFragment extends IRequestHandler
{
	/**
	 * May be null when no reading action bar is present.
	 */
	public @Nullable IReadingActionBar getReadingActionBar();
	
	void onCreatePaneOptionsMenu(PaneMenu menu);

	/**
	 * The panel fragment currently active within this reader.
	 */
	public IReadingPanelFragment getActivePanelFragment();
	
	/** True if this reader is actively doing something. */
	public boolean isGloballyWorking();
	
	/**
	 * Null when the reader is not tied to a worksheet section.
	 */
	public @Nullable String getWorksheetSectionId();
	
	public @Nullable HeaderFooterOptions getResourceHeaderFooterOptionsForPane();
}
