package com.solvolio.sync;

import java.util.Collections;

/**
 * Specifies settings to control result preparation.
 */
public final class SyncLatestItemsSettings {
	private final Iterable<String> m_requestedItemIds;
	private final Iterable<String> m_uploadedItemIds;
	private final boolean m_canPatch;

	/**
	 * Creates a new instance with default settings.
	 */
	public SyncLatestItemsSettings()
	{
		m_requestedItemIds = Collections.emptyList();
		m_uploadedItemIds = Collections.emptyList();
		m_canPatch = false;
	}

	/**
	 * Creates a new instance with a list of requested item IDs, a list of uploaded item IDs, and a patch flag.
	 * @param requestedItemIds The requested item IDs.
	 * @param uploadedItemIds The uploaded item IDs.
	 * @param canPatch Indicates whether this change-log can recognize and apply patches to sync items.
	 */
	public SyncLatestItemsSettings(Iterable<String> requestedItemIds, Iterable<String> uploadedItemIds, boolean canPatch)
	{
		// The iterables are kept as given, so changes to them by the caller show through.
		m_requestedItemIds = requestedItemIds;
		m_uploadedItemIds = uploadedItemIds;
		m_canPatch = canPatch;
	}

	/**
	 * The requested item IDs.
	 * @return The item IDs.
	 */
	public Iterable<String> getRequestedItemIds() {
		return m_requestedItemIds;
	}

	/**
	 * The uploaded item IDs.
	 * @return The item IDs.
	 */
	public Iterable<String> getUploadedItemIds() {
		return m_uploadedItemIds;
	}

	/**
	 * Indicates whether this change-log can recognize and apply patches to sync items.
	 * @return {@code true} if patch-supported; {@code false}, otherwise.
	 */
	public boolean getCanPatch() {
		return m_canPatch;
	}
}
