package com.solvolio.sync.patch;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.solvolio.sync.SyncItem;

/**
 * Indicates that a {@link SyncItem} can be described by a patch or transformed using a patch.
 */
public interface PatchableSyncItem
{
	/**
	 * Determines whether <code>this</code> describes changes to another sync item.
	 * @return <code>true</code> if <code>this</code> is a patch; <code>false</code> if the item is its own complete representation.
	 */
	@JsonIgnore
	public boolean isPatch();

	/**
	 * Gets the revision number that the patched item will have.
	 * @return The revision number for the patched item.
	 */
	Long getPatchedRevisionNumber();

	/**
	 * Indicates whether a patch should be created instead of submitting the complete item.
	 * @return <code>true</code> to create a patch.
	 */
	boolean shouldCreatePatch();

	/**
	 * Creates a sync item by applying the patch to the specificed sync item.
	 * @param item The previous sync item.
	 * @return The sync item described by the patch.
	 */
	public <TSyncItem extends SyncItem> TSyncItem applyPatchTo(SyncItem item);

	/**
	 * Creates a patch that changes the specified sync item into <code>this</code>.
	 * @param previous The previous sync item.
	 * @return The patch.
	 */
	public <TSyncItem extends SyncItem> TSyncItem createPatchFrom(SyncItem previous);
}
