package com.solvolio.sync;

import java.util.List;

/**
 * Specifies the interface for a class to log changes to data for a specific item type which must be synced.
 */
public interface ISyncChangeLog {
	/**
	 * Gets a value indicating whether the change log contains changes.
	 * @return {@code true} if the change log contains changes; {@code false}, otherwise.
	 */
	boolean hasChanges();

	/**
	 * Gets a list of the IDs of any items that have been deleted.
	 * @return List of deleted item IDs.
	 */
	List<String> getDeletedItemIds();

	/**
	 * Gets a list of the IDs of any items that have been added.
	 * @return List of added item IDs.
	 */
	List<String> getAddedItemIds();

	/**
	 * Gets a list of the IDs of any items that have been modified.
	 * @return List of modified item IDs.
	 */
	List<String> getModifiedItemIds();
}
