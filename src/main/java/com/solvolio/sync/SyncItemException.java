/*
 * Signals a failed sync item validation; when built from a SyncError, which must not be null, that
 * error's message becomes the exception message and the error stays available, otherwise
 * getSyncError returns null.
 */
package com.solvolio.sync;

/**
 * Exception thrown when SyncItem fails data validation.
 */
public class SyncItemException extends Exception {
	private SyncError m_syncError;

	public SyncItemException() {
	}

	public SyncItemException(String message) {
		super(message);
	}

	public SyncItemException(String message, RuntimeException innerException) {
		super(message, innerException);
	}

	public SyncItemException(SyncError syncError) {
		super(syncError.getErrorMessage());
		m_syncError = syncError;
	}

	public final SyncError getSyncError() {
		return m_syncError;
	}
}
