package com.solvolio.sync.webservice;

import android.net.Uri;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Iterables;
import com.solvolio.sync.SyncItem;
import com.solvolio.sync.SyncLatestItemsResult;
import com.solvolio.sync.SyncLatestItemsSettings;
import com.solvolio.sync.SyncMilestones;
import com.solvolio.sync.SyncSubmitItemsSettings;
import com.solvolio.sync.SyncSubmitResult;
import com.solvolio.sync.client.ISyncService;
import com.solvolio.sync.client.SyncClientException;
import com.solvolio.sync.client.SyncClientIds;
import com.solvolio.utility.IWorkState;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.UriUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.net.JsonWebServiceRequest;
import com.solvolio.utility.net.WebServiceConnection;
import com.solvolio.utility.net.WebServiceException;

/**
 * Synchronization service implemented with Jackson JSON serialization.
 * 
 * @param <TSyncItem> The type of sync item resource items processed by the client.
 */
public final class JsonSyncService<TSyncItem extends SyncItem> implements ISyncService
{
	/**
	 * Factory that creates Jackson {@link TypeReference}s for generic types when uploading and downloading sync items.
	 * 
	 * Since Jackson can't reference generic types from compiled classes, implementers of this interface must return anonymous classes derived from {@link TypeReference}.
	 */
	public interface TypeReferenceFactory<TSyncItem extends SyncItem>
	{
		/**
		 * Gets a TypeReference to SyncSubmitResult&lt;TSyncItem&gt;.
		 * @return An {@link TypeReference} for {@link SyncSubmitResult}{@literal <TSyncItem>}.
		 */
		public TypeReference<SyncSubmitResult<TSyncItem>> getSubmitItemsType();

		/**
		 * Gets a TypeReference to SyncLatestItemsResult&lt;TSyncItem&gt;.
		 * @return An {@link TypeReference} for {@link SyncLatestItemsResult}{@literal <TSyncItem>}.
		 */
		public TypeReference<SyncLatestItemsResult<TSyncItem>> getLatestItemsType();
	}
	
	/**
	 * Initializes a new instance.
	 * @param syncUri The base URI of the sync service.
	 * @param clientId The ID of the client.
	 * @param typeReferences Used to create generic type information for serialization with Jackson.
	 */
	public JsonSyncService(
		Uri syncUri,
		String clientId,
		TypeReferenceFactory<TSyncItem> typeReferences)
	{
		// No argument is checked here; a null URI fails only when a request is built.
		m_syncUri = syncUri;
		m_clientId = clientId;
		m_typeReferences = typeReferences;
	}
	
	/**
	 * Gets or sets a value indicating whether to compress web service requests.
	 */
	public boolean getCompressesRequestContent()
	{
		return m_compressesRequestContent;
	}
	public void setCompressesRequestContent(boolean value)
	{
		m_compressesRequestContent = value;
	}
	private boolean m_compressesRequestContent;
	
	/**
	 * Gets or sets a value indicating whether to indent JSON response content for easier debugging.
	 */
	public boolean getIndentsJson()
	{
		return m_indentsJson;
	}
	public void setIndentsJson(boolean value)
	{
		m_indentsJson = value;
	}
	private boolean m_indentsJson;
		
	/**
	 * Gets the ID of the server with which the sync service connects.
	 * 
	 * This value is read when {@link #connect} is called.
	 */
	@Override
	public String getServerId()
	{
		return m_serverId;
	}

	/**
	 * Gets information about a server to which to synchronize.
	 */
	@Override
	public void connect(WorkState workState)
		throws SyncClientException
	{
		// Connecting is done once; after a server ID is stored, later calls return without any
		// network traffic.
		if (m_serverId != null)
			return;

		WebServiceConnection webServiceConnection = null;

		// Connect, but only if not connected. Other requests cannot be processed until the server ID is retrieved.
		try
		{
			JsonWebServiceRequest<SyncServerInfoResponse> request = createServerInfoRequest();
			// The connection is captured before reading the response so the finally block closes
			// it even when parsing fails.
			webServiceConnection = request.getWebServiceConnection();
			SyncServerInfoResponse response = getResponseAs(request);

			int currentVersion = SyncServerInfoResponse.CurrentVersion;
			// Any version other than the client's exact version is rejected, newer as well as
			// older.
			if (response.getVersion() != currentVersion)
			{
				throw new SyncClientException(String.format(c_unsupportedVersionMessageFormat,
					response.getVersion(),
					currentVersion));
			}

			// An empty server ID is treated as a failure so that m_serverId stays null and connect
			// can be retried.
			if (StringUtility.isNullOrEmpty(response.getServerId()))
				throw new SyncClientException("Server ID is null or empty.");

			m_serverId = response.getServerId();
		}
		catch (WebServiceException ex)
		{
			throw new SyncClientException(c_webServiceExceptionMessagePrefix + ex.getMessage(), ex);
		}
		finally
		{
			if (webServiceConnection != null)
				webServiceConnection.close();
		}
	}

	/**
	 * Uploads the specified SyncItem resources to the remote sync web service.
	 */
	@Override public SyncSubmitResult<TSyncItem> submitItems(
		Iterable<SyncItem> items,
		SyncSubmitItemsSettings settings,
		WorkState workState)
			throws SyncClientException
	{
		WebServiceConnection webServiceConnection = null;

		// If connect has not succeeded, the server ID sent here is null.
		SyncClientIds clientIds = new SyncClientIds(
			m_serverId,
			m_clientId,
			null /*userId*/);

		// The items are copied into an array now, so later changes to the iterable do not affect
		// the request.
		SyncSubmitItemsRequest request = new SyncSubmitItemsRequest(
			clientIds,
			settings.getCanPatch(),
			items);

		try
		{
			JsonWebServiceRequest<SyncSubmitResult<TSyncItem>> webServiceRequest = createSubmitItemsRequest(request);
			webServiceConnection = webServiceRequest.getWebServiceConnection();
			SyncSubmitResult<TSyncItem> response = getResponseAs(webServiceRequest);

			// Verify the API version.
			int currentVersion = 0;
			// The submit and download responses are compared with a literal zero rather than
			// SyncServerInfoResponse.CurrentVersion.
			if (response.getVersion() != currentVersion)
			{
				throw new SyncClientException(String.format(c_unsupportedVersionMessageFormat,
					response.getVersion(),
					currentVersion));
			}

			return response;
		}
		catch (WebServiceException ex)
		{
			throw new SyncClientException(c_webServiceExceptionMessagePrefix + ex.getMessage(), ex);
		}
		finally
		{
			if (webServiceConnection != null)
				webServiceConnection.close();
		}
	};

	/**
	 * Downloads the latest items from the remote web service.
	 */
	@Override
	public SyncLatestItemsResult<TSyncItem> getLatestItems(
		SyncMilestones milestones,
		SyncLatestItemsSettings settings,
		IWorkState workState)
			throws SyncClientException
	{
		if (milestones == null)
			milestones = new SyncMilestones();
		if (settings == null)
			settings = new SyncLatestItemsSettings();

		WebServiceConnection webServiceConnection = null;

		SyncClientIds clientIds = new SyncClientIds(
			m_serverId,
			m_clientId,
			null /*userId*/);

		Iterable<String> requestedItemIds = settings.getRequestedItemIds();
		// An empty ID list is sent as null so the field is omitted from the JSON instead of being
		// sent as an empty array.
		String[] requests = (requestedItemIds != null && !Iterables.isEmpty(requestedItemIds)) ? Iterables.toArray(requestedItemIds, String.class) : null;

		Iterable<String> uploadedItemIds = settings.getUploadedItemIds();
		String[] uploads = (uploadedItemIds != null && !Iterables.isEmpty(uploadedItemIds)) ? Iterables.toArray(uploadedItemIds, String.class) : null;

		SyncGetLatestItemsRequest request = new SyncGetLatestItemsRequest(
			clientIds,
			milestones.getPermissionMilestone(),
			milestones.getItemMilestone(),
			settings.getCanPatch(),
			requests,
			uploads);

		try
		{
			JsonWebServiceRequest<SyncLatestItemsResult<TSyncItem>> webServiceRequest = createLatestItemsRequest(request);
			webServiceConnection = webServiceRequest.getWebServiceConnection();
			SyncLatestItemsResult<TSyncItem> response = getResponseAs(webServiceRequest);

			// Verify the API version.
			int currentVersion = 0;
			if (response.getVersion() != currentVersion)
			{
				throw new SyncClientException(String.format(c_unsupportedVersionMessageFormat,
					response.getVersion(),
					currentVersion));
			}

			return response;
		}
		catch (WebServiceException ex)
		{
			throw new SyncClientException(c_webServiceExceptionMessagePrefix + ex.getMessage(), ex);
		}
		finally
		{
			if (webServiceConnection != null)
				webServiceConnection.close();
		}
	}

	/**
	 * Does nothing, since the synchronization web service doesn't have a real concept of connection.
	 */
	@Override
	public void disconnect(WorkState workState) { }

	/**
	 * Gets an HTTP request for the server information.
	 * @return A {@link JsonWebServiceRequest}.
	 */
	private JsonWebServiceRequest<SyncServerInfoResponse> createServerInfoRequest()
		throws WebServiceException
	{
		// The server info request uses the base URI unchanged, while submit and download append
		// "up" and "down".
		Uri uri = m_syncUri;

		// Create the JSON request.
		return JsonWebServiceRequest.create(
			UriUtility.createFromString(uri.toString()),
			SyncServerInfoResponse.class);
	}

	/**
	 * Gets an HTTP request for the specified SyncItem resources.
	 * @param request A {@link SyncSubmitItemsRequest}.
	 * @return A {@link JsonWebServiceRequest}.
	 */
	private JsonWebServiceRequest<SyncSubmitResult<TSyncItem>> createSubmitItemsRequest(SyncSubmitItemsRequest request)
		throws WebServiceException
	{
		// Append the upload path to the service's base URL.
		Uri uri = m_syncUri.buildUpon().appendPath("up").build();

		// Create the JSON request.
		WebServiceConnection webServiceConnection = WebServiceConnection.open(UriUtility.createFromString(uri.toString()));
		// The submit body is written with the extra true flag, which the download request does not
		// pass.
		return JsonWebServiceRequest.create(webServiceConnection, m_typeReferences.getSubmitItemsType())
			.setRequestMethod(WebServiceConnection.RequestMethodPost)
			.setJsonContent(request, true);
	}

	/**
	 * Gets an HTTP request for the specified SyncItem identifiers and/or milestones.
	 * @param request A {@link SyncGetLatestItemsRequest}.
	 * @return A {@link JsonWebServiceRequest}.
	 */
	private JsonWebServiceRequest<SyncLatestItemsResult<TSyncItem>> createLatestItemsRequest(SyncGetLatestItemsRequest request)
		throws WebServiceException
	{
		// Append the download path to the service's base URL.
		Uri uri = m_syncUri.buildUpon().appendPath("down").build();

		// Create the JSON request.
		WebServiceConnection webServiceConnection = WebServiceConnection.open(UriUtility.createFromString(uri.toString()));

		JsonWebServiceRequest<SyncLatestItemsResult<TSyncItem>> webServiceRequest =
			JsonWebServiceRequest.create(webServiceConnection, m_typeReferences.getLatestItemsType())
			.setRequestMethod(WebServiceConnection.RequestMethodPost)
			.setJsonContent(request);

		return webServiceRequest;
	}

	/**
	 * Gets the JSON response as an instance of a class.
	 * 
	 * @param request The web service request.
	 * @return The JSON response content.
	 * @throws WebServiceException The service returned an error response.
	 */
	private <T> T getResponseAs(JsonWebServiceRequest<T> request)
		throws WebServiceException
	{
		// Throws WebServiceException for error responses; callers wrap it in SyncClientException.
		return request.getJsonResponse().getJsonContent();
	}

	/** The service base URL. Does not have its path erased. */
	private Uri m_syncUri;
	
	/** The ID of the client. */
	private String m_clientId;
	
	/** The ID of the server, which isn't known until connected. */
	private String m_serverId;
	
	/** The Jackson type references used to retrieve generic types. */
	private TypeReferenceFactory<TSyncItem> m_typeReferences;

	/** Message used when reporting that a client or server does not support the sync API version. */
	private static final String c_unsupportedVersionMessageFormat = "Unsupported version %s (current version %s).";

	/** Message prefix that precedes the message of thrown {@link WebServiceException}s. */
	private static final String c_webServiceExceptionMessagePrefix = "Web service error: ";
}
