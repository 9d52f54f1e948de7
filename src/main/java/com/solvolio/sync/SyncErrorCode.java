package com.solvolio.sync;

/**
 * Provides static error code constants.
 */
public final class SyncErrorCode {
	/**
	 * There was an unknown error applying a patch to the item.
	 */
	public static final String UnableToApplyPatch = "unableToApplyPatch";

	/**
	 * The submitted item was rejected because a different item bearing the same ID already exists on the server and the old item could not be patched to have the ID of the new item.
	 */
	public static final String WrongServerId = "wrongServerId";

	/**
	 * The submitted item is awaiting its predecessor, which has not been successfully submitted because it is missing, not upgradable to the latest version, or in an invalid state.
	 */
	public static final String PendingSubmit = "pendingSubmit";

	/**
	 * The item that was uploaded is invalid.
	 */
	public static final String InvalidItemUploaded = "invalidItemUploaded";

	/**
	 * The item downloaded is invalid.  (Note that under this circumstance, the downloaded item may be used to replace the client's current item, allowing the user to resume work, however the server will continue to flag the item as invalid.  This can occur when the item itself is immutable on the client, however relationships to other items cause it to represent information that conflicts with the server's understanding.)
	 */
	public static final String InvalidItemDownloaded = "invalidItemDownloaded";

	/**
	 * The client does not have the proper permissions to modify an item.
	 */
	public static final String NoPermission = "noPermission";
}
