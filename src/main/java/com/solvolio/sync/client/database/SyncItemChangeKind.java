/*
 * Stored as the ordinals 0 to 2, so reordering changes stored meanings; forValue throws outside
 * that range.
 */
package com.solvolio.sync.client.database;

public enum SyncItemChangeKind
{
	Add,
	Update,
	Delete;

	public int getValue()
	{
		return ordinal();
	}

	public static SyncItemChangeKind forValue(int value)
	{
		return values()[value];
	}
}
