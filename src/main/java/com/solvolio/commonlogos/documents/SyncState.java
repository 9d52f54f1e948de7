/*
 * Names a document row's sync progress and converts it to and from its stored integer.
 */
package com.solvolio.commonlogos.documents;

/**
 * Sync state of a document row. The value stored in the database is the ordinal, so the order of
 * the constants must not change.
 */
public enum SyncState
{
	NONE,
	REQUESTED,
	SYNCHRONIZED;

	public int getValue()
	{
		return ordinal();
	}

	/**
	 * An out-of-range value throws ArrayIndexOutOfBoundsException.
	 */
	public static SyncState forValue(int value)
	{
		// 0 gives NONE, 1 gives REQUESTED and 2 gives SYNCHRONIZED.
		return values()[value];
	}
}
