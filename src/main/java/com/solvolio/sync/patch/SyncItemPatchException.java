package com.solvolio.sync.patch;

import com.solvolio.sync.SyncItem;
import com.solvolio.utility.json.JsonPatchException;

/**
 * Exception that is thrown when a {@link SyncItem} is transformed using a JSON Patch, but the patch is invalid.
 */
public class SyncItemPatchException extends JsonPatchException
{	
	/**
	 * The original item on which the operation was performed.
	 */
	public final SyncItem originalSyncItem;
	/**
	 * The patch that resulted in an exception being thrown.
	 */
	public final PatchableSyncItem patchableSyncItem;

	/**
	 * Initializes a new instance.
	 * @param message The error message describing the exception.
	 * @param originalSyncItem The original item on which the operation was performed.
	 * @param patchableSyncItem The JSON Patch that resulted in an exception being thrown.
	 */
	public SyncItemPatchException(String message, SyncItem originalSyncItem, PatchableSyncItem patchableSyncItem)
	{
		// The items are kept so a handler can log or retry with both the original and the failing
		// patch.
		super(message);

		this.originalSyncItem = originalSyncItem;
		this.patchableSyncItem = patchableSyncItem;
	}

	/** Serial version UID, since this class implements {@link java.io.Serializable}. */
	private static final long serialVersionUID = -4723678733290453573L;
}
