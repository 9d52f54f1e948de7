package com.solvolio.sync;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * A class for logging changes to data for a specific item type which must be synced.
 */
public class SyncChangeLog implements ISyncChangeLog {
	/**
	 * These lists are returned directly, so callers fill the log by adding to them.
	 */
	private final List<String> m_deletedItemIds = Lists.newArrayList();
	private final List<String> m_addedItemIds = Lists.newArrayList();
	private final List<String> m_modifiedItemIds = Lists.newArrayList();

	@Override
	public boolean hasChanges() {
		// True when any of the three lists is non-empty; an empty log reports no changes.
		return m_deletedItemIds.size() != 0 || m_addedItemIds.size() != 0 || m_modifiedItemIds.size() != 0;
	}

	@Override
	public List<String> getDeletedItemIds() {
		return m_deletedItemIds;
	}

	@Override
	public List<String> getAddedItemIds() {
		return m_addedItemIds;
	}

	@Override
	public List<String> getModifiedItemIds() {
		return m_modifiedItemIds;
	}
}
