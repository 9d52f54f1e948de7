package com.solvolio.sync;

import com.solvolio.utility.JsonUtility;

import java.util.Arrays;
import java.util.Collections;

/**
 * The result of a latestItems request.
 */
public class SyncLatestItemsResult<TSyncItem extends SyncItem> {
	/**
	 * The current version of the result.
	 */
	public static final int CurrentVersion = 0;

	/**
	 * The version of the result.
	 */
	
	public int v;

	/**
	 * The version of the result.
	 */
	public final int getVersion(){
		return v;
	}

	/**
	 * A list of permissions representing changes since the previous sync.
	 */
	
	public SyncPermission[] permissions;

	/**
	 * A list of permissions representing changes since the previous sync.
	 */
	public final Iterable<SyncPermission> getPermissions() {
		// Missing arrays from JSON read as empty, so callers need no null check.
		if (this.permissions == null) {
			return Collections.emptyList();
		}
		// The list is backed by the array, so writes through it change the field.
		return Arrays.asList(this.permissions);
	}

	/**
	 * If there were changes since the previous sync, this is the new permission milestone.
	 */
	
	public SyncMilestone permissionMilestone;

	/**
	 * If there were changes since the previous sync, this is the new permission milestone.
	 */
	public final SyncMilestone getPermissionMilestone() {
		return this.permissionMilestone;
	}

	/**
	 * A list of items representing changes since the previous sync.
	 */
	
	public TSyncItem[] items;

	/**
	 * A list of items representing changes since the previous sync.
	 */
	public final Iterable<TSyncItem> getItems() {
		if (this.items == null) {
			return Collections.emptyList();
		}
		return Arrays.asList(this.items);
	}

	/**
	 * If there were changes since the previous sync, this is the new item milestone.
	 */
	
	public SyncMilestone itemMilestone;

	/**
	 * If there were changes since the previous sync, this is the new item milestone.
	 */
	public final SyncMilestone getItemMilestone() {
		return this.itemMilestone;
	}

	/**
	 * Converts the item to a JSON string.
	 *
	 * @return A representation of the item in JSON format.
	 */
	@Override
	public String toString() {
		return JsonUtility.toJson(this);
	}
}
