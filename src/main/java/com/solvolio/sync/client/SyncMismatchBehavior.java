package com.solvolio.sync.client;

/**
	The behavior that a sync service should exhibit during mismatch detection.
*/
public enum SyncMismatchBehavior
{
	/**
		Report mismatches.
	*/
	Report,
	/**
		Fix any mismatches that can be fixed.
	*/
	Repair;
	
	public int getValue()
	{
		return ordinal();
	}
	public static SyncMismatchBehavior forValue(int value)
	{
		// Same ordinal mapping; a value outside 0 to 1 throws.
		return values()[value];
	}
}
