package com.solvolio.sync;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Identifies the ways a conflict may be resolved.
 */
public enum SyncConflictResolution {
	/**
	 * Merge the items.
	 */
	MergeItems,
	/**
	 * Overwrite the client item.
	 */
	OverwriteClientItem,
	/**
	 * Overwrite the server item.
	 */
	OverwriteServerItem;

	/**
	 * The value is the ordinal, so reordering the constants changes stored and sent values.
	 */
	public int getValue() {
		return ordinal();
	}
	
	public static SyncConflictResolution forValue(int value) {
		// Out-of-range values throw ArrayIndexOutOfBoundsException.
		return values()[value];
	}

	@JsonCreator
	public static SyncConflictResolution fromJson(String value)
	{
		// Matches the constant name ignoring case, e.g. "mergeitems" gives MergeItems; unknown or
		// null text throws.
		for (SyncConflictResolution item : values()) {
			if (item.toString().equalsIgnoreCase(value)) {
				return item;
			}
		}
		throw new IllegalArgumentException("value");
	}
}
