/*
 * Client for the library API endpoints under ServiceBase.LIBAPI_URL_BASE. It covers the resource
 * title list with ETag caching, single and batch metadata lookups, an access probe and positions
 * for data type references. Every public method first calls verifyNotClosed. Each then builds a
 * URI, takes a connection from getOrCreateConnectionForUri and binds any JSON body to one of the
 * nested response classes. Web service failures are caught, logged and returned as null or an
 * absent Optional rather than thrown. Returned metadata has its resourceFileUrl passed through
 * ResourceService.normalizeResourceUri.
 */
package com.solvolio.digitallibrary.web;

import android.net.Uri;
import android.util.Log;

import com.google.common.base.Optional;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.net.JsonWebServiceRequest;
import com.solvolio.utility.net.JsonWebServiceResponse;
import com.solvolio.utility.net.ServiceBase;
import com.solvolio.utility.net.UrlPathBuilder;
import com.solvolio.utility.net.WebServiceConnection;
import com.solvolio.utility.net.WebServiceException;
import com.solvolio.utility.net.WebServiceRequest;
import com.solvolio.utility.net.WebServiceResponse;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public final class LibraryService extends ServiceBase
{
	private static final String TAG = "LibraryService";
	/**
	 * Built once when the class loads. getResourceMetadata posts its batch request to this URL.
	 */
	private static final String METADATA_URL = Uri.parse(ServiceBase.LIBAPI_URL_BASE).buildUpon().appendPath("metadata.json").toString();

	/**
	 * Text span within a resource, given as an indexed offset and length.
	 */
	public static final class LibApiResourcePositionTextRange
	{
		public int indexedOffset;
		public int indexedLength;
	}

	/**
	 * One requested reference, the reference the server resolved it to, and the text ranges where
	 * it occurs.
	 */
	public static final class LibApiResourcePositionDataTypeReference
	{
		public String requestedReference;
		public String resolvedReference;
		public List<LibApiResourcePositionTextRange> textRanges;
	}

	public static final class LibApiResourcePositionResourceInfo
	{
		public String identifier;
		public String version;
	}

	public static final class LibApiResourcePositionInformation
	{
		public LibApiResourcePositionResourceInfo resource;
		public List<LibApiResourcePositionDataTypeReference> references;
	}

	/**
	 * Top-level JSON body returned by the position endpoint: one entry per resource, plus an error
	 * string.
	 */
	public static final class LibApiResourcePositionActionResult
	{
		public List<LibApiResourcePositionInformation> positions;
		public String error;
	}

	/**
	 * Non-generic subclasses give the JSON reader a concrete Class to bind to, since a class
	 * literal cannot carry type arguments.
	 */
	static class ResourceTitlesResponse extends ArrayList<ResourceTitleMetadata> { }
	static class ResourceVersionsResponse extends HashMap<String, String> { }
	static class LastResourcePositionResponse
	{
		private String m_position;

		public String getPosition()
		{
			return m_position;
		}

		public void setPosition(String position)
		{
			m_position = position;
		}
	}

	static class GetMetadataResponse
	{
		private List<ResourceMetadata> m_metadata;

		public List<ResourceMetadata> getMetadata()
		{
			return m_metadata;
		}

		public void setMetadata(List<ResourceMetadata> metadata)
		{
			m_metadata = metadata;
		}
	}

	/**
	 * Request body posted to METADATA_URL, holding the list of ids exactly as the caller passed
	 * it.
	 */
	static class GetMetadataRequest
	{
		private final List<String> m_resourceIds;
		public GetMetadataRequest(List<String> resourceIds)
		{
			m_resourceIds = resourceIds;
		}

		public List<String> getResourceIds()
		{
			return m_resourceIds;
		}
	}

	/**
	 * Downloads the resource title metadata.
	 * @param eTag  the ETag of a previous download, sent as If-None-Match; may be null
	 * @param filter  optional filter parameter
	 * @param deviceAppId  optional device app id parameter
	 * @return a result with either a list of resources or just a status code and ETag, or null on failure
	 */
	public ResourceTitlesResult getResourceTitleMetadata(String eTag, String filter, String deviceAppId)
	{
		verifyNotClosed();
		try
		{
			String resourceTitlesEndpoint = "resourceTitles.json";
			UrlPathBuilder builder = new UrlPathBuilder(resourceTitlesEndpoint);
			if(filter != null)
				builder.appendParameter("filter", filter);

			if(deviceAppId != null)
				builder.appendParameter("deviceAppId", deviceAppId);

			Uri uri = Uri.parse(ServiceBase.LIBAPI_URL_BASE);
			// appendEncodedPath adds the builder's path and query as they are, without escaping
			// them again.
			uri = uri.buildUpon().appendEncodedPath(builder.toUrlPath()).build();

			JsonWebServiceRequest<ResourceTitlesResponse> req = JsonWebServiceRequest.create(getOrCreateConnectionForUri(uri), ResourceTitlesResponse.class);

			// the server answers 304 when the titles have not changed since the given ETag
			if(eTag != null)
				req.getWebServiceConnection().addIfNoneMatchHeader(eTag);

			JsonWebServiceResponse<ResourceTitlesResponse> jsonResponse = req.getJsonResponse();
			// A 304 is handled both here and in the catch block below, because it may arrive as a
			// normal response or inside a WebServiceException. Both paths return the caller's own
			// ETag and no titles.
			if(jsonResponse.getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED)
			{
				Log.i(TAG, "getResourceTitles: status is Not Modified");
				return new ResourceTitlesResult(null, eTag, jsonResponse.getStatusCode());
			}

			ResourceTitlesResponse result = jsonResponse.getJsonContent();
			// A missing body on a non-304 response is treated as a failure, so null here means the
			// caller has no usable result.
			if(result == null)
			{
				Log.w(TAG, "getResourceTitles: null json content");
				return null;
			}

			String etag = jsonResponse.getResponseEtag();
			Log.i(TAG, "getResourceTitles: downloaded resourceTitles.json");
			return new ResourceTitlesResult(result, etag, jsonResponse.getStatusCode());
		}
		catch(WebServiceException wse)
		{
			if(wse.getResponse() != null && wse.getResponse().getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED)
			{
				Log.i(TAG, "getResourceTitles: status is Not Modified");
				return new ResourceTitlesResult(null, eTag, wse.getResponse().getStatusCode());
			}

			Log.e(TAG, "getResourceTitles: failed", wse);
			return null;
		}
	}

	/**
	 * The id is sent in its '$' form inside the path, so "ABC:1" requests "metadata/ABC$1.json". A
	 * null body returns null, and any failure is logged and returns null.
	 */
	public ResourceMetadata getResourceMetadataForUnNormalizedResourceId(String id)
	{
		verifyNotClosed();
		Uri uri = null;
		try
		{
			uri = Uri.parse(ServiceBase.LIBAPI_URL_BASE).buildUpon().appendEncodedPath("metadata/" + LibraryApiUtility.urlEncodeResourceId(id) + ".json").build();
			ResourceMetadata metadata = JsonWebServiceRequest.create(getOrCreateConnectionForUri(uri), ResourceMetadata.class).getJsonResponse().getJsonContent();
			if(metadata != null)
				metadata.resourceFileUrl = ResourceService.normalizeResourceUri(metadata.resourceFileUrl);
			return metadata;
		}
		catch(IllegalArgumentException iae)
		{
			Log.e(TAG, "getResourceMetadataForUnNormalizedResourceId could not parse resourceId=" + id, iae);
		}
		catch(WebServiceException wse)
		{
			Log.e(TAG, "getResourceMetadataForUnNormalizedResourceId failed - request was " + uri, wse);
		}
		return null;
	}

	/**
	 * Probes the same metadata URL without reading its body. Returns true on 200 and false on 404.
	 * Any other status, or a failure, gives Optional.absent(), so callers can tell "no access"
	 * from "unknown".
	 */
	public Optional<Boolean> hasAccessToResourceMetadataForUnNormalizedResourceId(String id)
	{
		verifyNotClosed();

		try
		{
			Uri uri = Uri.parse(ServiceBase.LIBAPI_URL_BASE)
					.buildUpon()
					.appendEncodedPath("metadata/" + LibraryApiUtility.urlEncodeResourceId(id) + ".json")
					.build();

			WebServiceRequest request = new WebServiceRequest(getOrCreateConnectionForUri(uri));
			WebServiceResponse response = request.getResponse();
			int statusCode = response.getStatusCode();
			if (statusCode == 200) {
				Log.i(TAG,
						"hasAccessToResourceMetadataForUnNormalizedResourceId true for " + id);
				return Optional.of(true);
			} else if(statusCode == 404) {
				Log.i(TAG,
						"hasAccessToResourceMetadataForUnNormalizedResourceId false for " + id);
				return Optional.of(false);
			} else {
				Log.i(TAG,
						"hasAccessToResourceMetadataForUnNormalizedResourceId unexpected status code " + response.getStatusCode() + " for " + id);
			}
		}
		catch(WebServiceException wse)
		{
			Log.e(TAG,
					"hasAccessToResourceMetadataForUnNormalizedResourceId() failed", wse);
		}

		return Optional.absent();
	}

	/**
	 * Posts all ids in one JSON request. Returns null on failure or when the body or its list is
	 * missing. Otherwise it returns the server's list with each resourceFileUrl normalized.
	 */
	public List<ResourceMetadata> getResourceMetadata(List<String> resourceIds)
	{
		verifyNotClosed();
		List<ResourceMetadata> result = null;
		try
		{
			JsonWebServiceRequest<GetMetadataResponse> request = JsonWebServiceRequest.create(getOrCreateConnectionForUri(METADATA_URL), GetMetadataResponse.class);
			JsonWebServiceRequest<GetMetadataResponse> jsonWebServiceRequest = request.setRequestMethod(WebServiceConnection.RequestMethodPost).setJsonContent(new GetMetadataRequest(resourceIds));
			GetMetadataResponse metadata = jsonWebServiceRequest.getJsonResponse().getJsonContent();

			result = metadata == null ? null : metadata.getMetadata();
			if(result != null)
			{
				for(ResourceMetadata tmp : result)
					tmp.resourceFileUrl = ResourceService.normalizeResourceUri(tmp.resourceFileUrl);
			}
		}
		catch(WebServiceException wse)
		{
			Log.e(TAG, "getResourceMetadata() failed", wse);
		}

		return result;
	}

	/**
	 * All references are joined with '+' into one path segment, for example "A" and "B" become
	 * "A+B", and the resource id is sent as a query parameter.
	 */
	public LibApiResourcePositionActionResult findPositionsForDatatypeReferences(Collection<String> dtrList, String resourceId)
	{
		verifyNotClosed();
		try
		{
			Uri uri = Uri.parse(ServiceBase.LIBAPI_URL_BASE);
			uri = uri.buildUpon().appendPath("position").appendPath(StringUtility.join(dtrList, "+")).appendQueryParameter("resourceId", resourceId).build();
			JsonWebServiceRequest<LibApiResourcePositionActionResult> request = JsonWebServiceRequest.create(getOrCreateConnectionForUri(uri), LibApiResourcePositionActionResult.class);
			LibApiResourcePositionActionResult result = request.getJsonResponse().getJsonContent();
			return result;
		}
		catch(WebServiceException wse)
		{
			// Only failures that carry a non-404 error code are logged. Failures without an error
			// code also return null silently.
			if((wse.getErrorCode() != null) && (wse.getErrorCode().intValue() != HttpURLConnection.HTTP_NOT_FOUND)) // a 404 (no positions found) is not logged
				Log.e(TAG, "findPositionsForDatatypeReferences() failed", wse);
			return null;
		}
	}
}
