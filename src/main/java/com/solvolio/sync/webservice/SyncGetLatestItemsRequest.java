package com.solvolio.sync.webservice;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.solvolio.sync.SyncMilestone;
import com.solvolio.sync.client.SyncClientIds;
import com.solvolio.utility.JsonUtility;

/**
 * Argument for requests to a synchronization service to download the latest resources.
 * <p>
 * The properties of this object are serialized, so the properties and their meaning must match the synchronization HTTP API.
 * </p>
 */
public class SyncGetLatestItemsRequest
{
	/**
	 * Gets the sync client identifiers.
	 */
	public final SyncClientIds clientIds;
	
	/**
	 * Gets the milestone of the permissions (shares, user rights, etc.) items already known to the client.
	 * <p>
	 * This value can be {@code null}. If {@code null}, the server will return all of the user's permissions items.
	 * </p>
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public final SyncMilestone permissionMilestone;

	/**
	 * Gets the milestone of the items already known to the client.
	 * <p>
	 * This value can be {@code null}. If {@code null}, the server will return all items of which the user is aware.
	 * This parameter does not override the revision number of the requested items, the items in the {@link #requests} array, or
	 * the highest revision number of {@linkplain com.solvolio.sync.SyncLatestItemsSettings#getUploadedItemIds uploaded items}.
	 * </p>
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public final SyncMilestone itemMilestone;
		
	/**
	 * Gets a value indicating whether the client accepts patches instead of complete items.
	 * <p>
	 * If a derived type of {@link SyncItem} does not implement {@link PatchableSyncItem},
	 * this value should likely default to {@code false}.
	 * Derived types that implement {@link PatchableSyncItem} should likely default this to {@code true}
	 * in order to save bandwidth.
	 * </p>
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)	// Don't serialize if value is the default.
	public final boolean canPatch;

	/**
	 * Gets the IDs of the items whose contents are being requested by the client. 
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public final String[] requests;
	
	/**
	 * Gets the IDs of the items whose contents are already known to the client and should only be uploaded if newer than the current server item.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public final String[] uploads;


	/**
	 * Initializes a new instance.
	 * <p>
	 * <strong>WARNING:</strong> This empty constructor supports serialization but does not initialize required fields.
	 * Be extremely careful when using this constructor.
	 * </p>
	 */
	public SyncGetLatestItemsRequest()
	{
		// Skips validation so that a serializer can build an instance with every field null or
		// false.
		this(
			null/*clientId*/,
			null/*permissionMilestone*/,
			null/*itemMilestone*/,
			false/*canPatch*/,
			null/*requests*/,
			null/*uploads*/,
			false/*validate*/);
	}

	/**
	 * Initializes a new instance.
	 */
	public SyncGetLatestItemsRequest(
		SyncClientIds clientIds,
		SyncMilestone permissionMilestone,
		SyncMilestone itemMilestone,
		boolean canPatch,
		String[] requests,
		String[] uploads)
	{
		// Public construction always validates, so clientIds must not be null.
		this(clientIds, permissionMilestone, itemMilestone, canPatch, requests, uploads, true/*validate*/);
	}

	/**
	 * Initializes a new instance.
	 * @param clientIds The sync client identifiers. Cannot be {@code null} when validating.
	 * @param permissionMilestone The milestone of the permissions items already known to the client.
	 * @param itemMilestone The milestone of the items already known to the client. If not {@code null}, the server will return at least items that have changed since then.
	 * @param canPatch Indicates whether the client is capable of accepting {@link PatchableSyncItem patches} instead of complete items.
	 * @param requests The IDs of the items whose contents are being requested by the client.
	 * @param uploads The IDs of the items whose contents are already known to the client and should only be uploaded if newer than the current server item.
	 * @param validate {@code true} if parameters should be validated; {@code false} for serialization only.
	 */
	SyncGetLatestItemsRequest(
		SyncClientIds clientIds,
		SyncMilestone permissionMilestone,
		SyncMilestone itemMilestone,
		boolean canPatch,
		String[] requests,
		String[] uploads,
		boolean validate)
	{
		if (validate)
		{
			// Only clientIds is required; milestones, requests and uploads may all be null.
			if (clientIds == null) { throw new IllegalArgumentException("clientIds cannot be null"); }
		}

		this.clientIds = clientIds;
		this.permissionMilestone = permissionMilestone;
		this.itemMilestone = itemMilestone;
		this.canPatch = canPatch;
		// The arrays are stored by reference without a copy, so later changes by the caller show
		// up in the serialized request.
		this.requests = requests;
		this.uploads = uploads;
	}
	
	/**
	 * Returns a string representation of the instance.
	 */
	@Override
	public String toString()
	{
		// Serializes with the same inclusion rules as the request, so null fields and a false
		// canPatch are omitted.
		return JsonUtility.toJson(this);
	}
}
