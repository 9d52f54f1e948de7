package com.solvolio.sync.client;

/**
 The state of a {@link SyncManager}.
 */
public enum SyncManagerState
{
	/**
	 The sync manager exists, but has not been started.
	 */
	Inactive,
	
	/**
	 The sync manager is doing nothing at the moment.
	 */
	Idle,
	
	/**
	 The sync manager is waiting to sync.
	 */
	Pending,
	
	/**
	 The sync manager is synchronizing data.
	 */
	Syncing,
	
	/**
	 The sync manager encountered an error.
	 */
	Error,
	
	/**
	 The sync manager was stopped.
	 */
	Stopped;
	
	/**
	 * Uses the ordinal, so reordering the constants changes every stored value.
	 */
	public int getValue()
	{
		return ordinal();
	}
	public static SyncManagerState forValue(int value)
	{
		// An out-of-range value throws ArrayIndexOutOfBoundsException.
		return values()[value];
	}
}
