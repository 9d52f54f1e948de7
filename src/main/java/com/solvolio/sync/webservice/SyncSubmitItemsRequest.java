package com.solvolio.sync.webservice;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.collect.Iterables;
import com.solvolio.sync.SyncItem;
import com.solvolio.sync.client.SyncClientIds;
import com.solvolio.utility.JsonUtility;

/**
 * Argument for requests to a synchronization service that upload items.
 * <p>
 * The properties of this object are serialized, so the properties and their meaning must match the synchronization HTTP API.
 * </p>
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SyncSubmitItemsRequest
{
	/**
	 * Gets the sync client ID. Can be {@code null}.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	public final SyncClientIds clientIds;
	
	/**
	 * Gets a value indicating whether the client accepts patches instead of complete items.
	 * <p>
	 * If a derived type of {@link SyncItem} does not implement {@link com.solvolio.sync.patch.PatchableSyncItem},
	 * this value should likely default to {@code false}.
	 * </p>
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	public final boolean canPatch;

	/**
	 * Gets the items being uploaded to the sync service.
	 */
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	public final SyncItem[] items;


	/**
	 * Initializes a new instance.
	 * <p>
	 * <strong>WARNING:</strong> This empty constructor supports deserialization but does not initialize required fields.
	 * Be extremely careful when using this constructor.
	 * </p>
	 */
	public SyncSubmitItemsRequest()
	{
		// Every field is null or false here, so under NON_DEFAULT nothing is serialized.
		clientIds = null;
		canPatch = false;
		items = null;
	}

	/**
	 * Initializes a new instance.
	 * @param clientIds Identifies the client and organization to which the client is asking the server to synchronize.
	 * @param canPatch Indicates whether the client accepts patches instead of complete items.
	 * @param items The items being uploaded. Cannot be {@code null}.
	 */
	public SyncSubmitItemsRequest(SyncClientIds clientIds, boolean canPatch, Iterable<? extends SyncItem> items)
	{
		this.clientIds = clientIds;
		this.canPatch = canPatch;
		// A null iterable makes Iterables.toArray throw, which enforces that items cannot be null.
		this.items = Iterables.toArray(items, SyncItem.class);
	}

	/**
	 * Returns a string representation of the instance.
	 */
	@Override
	public String toString()
	{
		// Serializes every item in full, so the string can get large for big uploads.
		return JsonUtility.toJson(this);
	}
}
