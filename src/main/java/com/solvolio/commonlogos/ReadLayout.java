package com.solvolio.commonlogos;

import androidx.annotation.NonNull;

/**
* This data class tells the reader what should be displayed in each reading
* pane, i.e. what the main reading pane should show, what should
* be shown in the companion reading pane when a Bible is in view in the main
* pane, and what should be shown in the companion pane when a Bible is not in
* view in the main pane. This class also keeps track of how the two panes
* are divided (splitter position), and whether the header should be hidden
* for conserving space.
*/
public final class ReadLayout {

	/**
	 * Stores every argument as given; nothing checks that the ids are non-empty or that the
	 * splitter position falls in any range.
	 */
	public
	ReadLayout(@NonNull String firstResourceId, @NonNull String firstResourceReference, @NonNull String companionResourceIdForBible, @NonNull String companionResourceIdForNonBible, float splitterPosition, boolean hideHeaderToConserveSpace) {
		m_firstResourceId = firstResourceId;
		m_firstResourceSavedReference = firstResourceReference;
		m_companionResourceIdForBible = companionResourceIdForBible;
		m_companionResourceIdForNonBible = companionResourceIdForNonBible;
		m_splitterPosition = splitterPosition;
		m_hideHeaderToConserveSpace = hideHeaderToConserveSpace;
	}

	/**
	 * The resource to display in the main reading pane.
	 */
	public @NonNull String getFirstResourceId() { return m_firstResourceId; }
	/**
	 * Fields are never reassigned after construction, so a layout acts as an immutable value once
	 * built.
	 */
	private @NonNull String m_firstResourceId;

	/**
	 * The <b>saved</b> reference of the resource in the main reading pane.
	 */
	public @NonNull String getFirstResourceSavedReference() { return m_firstResourceSavedReference; }
	private @NonNull String m_firstResourceSavedReference;

	/**
	 * The resource to display in the companion pane, when the first (and primary) visible
	 * resource is a Bible.
	 */
	public @NonNull String getCompanionResourceIdForBible() { return m_companionResourceIdForBible; }
	private @NonNull String m_companionResourceIdForBible;

	/**
	 * The resource to display in the companion pane, when the first (and primary) visible
	 * resource is <b>not</b> a Bible.
	 */
	public @NonNull String getCompanionResourceIdForNonBible() { return m_companionResourceIdForNonBible; }
	private @NonNull String m_companionResourceIdForNonBible;

	/**
	 * The position of the splitter dividing the main pane
	 * from the companion pane.
	 */
	public float getSplitterPosition() { return m_splitterPosition; }
	/**
	 * No range is enforced here; callers interpret the value when sizing the two panes.
	 */
	private float m_splitterPosition;

	/**
	 * True if the resource header bars should be hidden to conserve space.
	 */
	public boolean getHideHeaderToConserveSpace() { return m_hideHeaderToConserveSpace; }
	private boolean m_hideHeaderToConserveSpace;

}
