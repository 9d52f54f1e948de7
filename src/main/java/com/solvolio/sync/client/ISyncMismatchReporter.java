/*
 * Receives named mismatches, optionally inside a closeable scope opened per item id.
 */
package com.solvolio.sync.client;

import java.io.Closeable;

public interface ISyncMismatchReporter
{
    public Closeable beginScopedReporting(String itemId);
    
	public void onMismatch
	(
		String	mismatchName,
		String	extraDetails
	);
}
