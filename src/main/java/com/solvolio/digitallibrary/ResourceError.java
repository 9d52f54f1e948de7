/*
 * Names the outcomes of opening a resource as reported by native code, and converts the native
 * integer codes into these values.
 */
package com.solvolio.digitallibrary;

import com.solvolio.utility.UsedByNative;

@UsedByNative
public enum ResourceError
{
    NONE,
    OPEN_ONLINE,
    OPEN_LOCAL,
    ACCESS_DENIED,
    ERROR_INITIALIZE,
    OTHER;

	/**
	 * Matches on the CONSTANT_ codes, not on ordinals: 5 gives ERROR_INITIALIZE although its
	 * ordinal is 4, and an unknown code such as 9 falls back to NONE.
	 */
	static ResourceError fromInt(int i)
	{
		switch(i)
		{
            case CONSTANT_NONE              : return NONE;
			case CONSTANT_OPEN_ONLINE		: return OPEN_ONLINE;
			case CONSTANT_OPEN_LOCAL		: return OPEN_LOCAL;
			case CONSTANT_ACCESS_DENIED	    : return ACCESS_DENIED;
			case CONSTANT_INITIALIZE_FAILURE: return ERROR_INITIALIZE;
            case CONSTANT_OTHER             : return OTHER;
		}
		
		return NONE;
	}

    // Error codes as passed in from native code
    private static final int CONSTANT_NONE = 0;
    private static final int CONSTANT_OPEN_ONLINE = 1;
    private static final int CONSTANT_OPEN_LOCAL = 2;
    private static final int CONSTANT_ACCESS_DENIED = 3;
    private static final int CONSTANT_OTHER = 4;
    private static final int CONSTANT_INITIALIZE_FAILURE = 5;
}
