package com.solvolio.commonlogos;

import android.content.IntentFilter;

// Provides the intent filter for non-sync data update broadcasts.
public final class DataUpdateUtility
{
	/**
	 * Receivers registered with this filter get broadcasts whose action is "NonSyncUpdate".
	 */
	public static IntentFilter getNonSyncUpdateIntentFilter()
	{
		return new IntentFilter("NonSyncUpdate");
	}
	
	private DataUpdateUtility()
	{
	}	
}
