package com.solvolio.sync.webservice;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.KeepForProguard;

/**
 * Response from a synchronization service that wraps properties of the service.
 * <p>
 * The properties of this object are serialized, so the properties and their meaning must match the synchronization HTTP API.
 * </p>
 */
@KeepForProguard
public class SyncServerInfoResponse
{
	/**
	 * The version of the API implemented by this client.
	 */
	public static final int CurrentVersion = 0;
	
	/**
	 * Gets the version of the API implemented by the service.
	 */
	public final int getVersion()
	{
		// When the "v" property is absent, Jackson leaves the int at 0, which equals the current
		// version.
		return version;
	}
	@JsonProperty("v")
	public int version;

	/**
	 * Gets the unique identifier of the sync server.
	 */
	public final String getServerId()
	{
		return serverId;
	}
	/**
	 * With no JsonProperty name, this is bound to the JSON key "serverId".
	 */
	public String serverId;
}
