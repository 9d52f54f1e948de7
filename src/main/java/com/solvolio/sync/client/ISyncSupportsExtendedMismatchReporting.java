package com.solvolio.sync.client;

import com.solvolio.sync.SyncItem;
import com.solvolio.utility.WorkState;

/**
 * Implemented by types that can compare local and remote items beyond the standard mismatch
 * checks.
 */
public interface ISyncSupportsExtendedMismatchReporting
{
	/**
	 * Detects extended mismatches between the given local and remote items and reports them to the given
	 * mismatch reporter.  Returns whether any mismatches were found.
	 */
	boolean DetectExtendedMismatches( WorkState workState, SyncItem localItem, SyncItem remoteItem, SyncMismatchBehavior behavior, ISyncMismatchReporter mismatchReporter );
}
