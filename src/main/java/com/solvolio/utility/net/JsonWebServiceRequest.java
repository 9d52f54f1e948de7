/*
 * Extends WebServiceRequest with an optional JSON request body and a typed JSON response. The
 * factories choose how the response is decoded: by a Class, by a TypeReference, or by neither for
 * Void requests. setJsonContent only stores the body, and willGetResponseCode hands it to the
 * connection, so the body can be set at any point before the response is requested. createResponse
 * checks the status code against whether content arrived. When a decoding type is known, it
 * replaces the generic response with a JsonWebServiceResponse that parses the body, and
 * getJsonResponse returns that typed result.
 */
package com.solvolio.utility.net;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Preconditions;
import com.solvolio.utility.KeepForProguard;

import java.net.HttpURLConnection;
import java.net.URI;

/**
 * Helper web service request for request that use and/or serialize JSON content.
 */
@KeepForProguard
public class JsonWebServiceRequest<TResponseContent> extends WebServiceRequest
{
	/**
	 * At most one of m_type and m_typeRef is non-null; both are null when a Void factory was used.
	 */
	private final Class<TResponseContent> m_type;
	private final TypeReference<TResponseContent> m_typeRef;
	/**
	 * Body to serialize when the response is requested; null means no JSON body is sent.
	 */
	Object m_pendingJsonContent;
	boolean m_pendingCompressContent;

	public static <T> JsonWebServiceRequest<T> create(WebServiceConnection connection,
			TypeReference<T> typeRef)
	{
		return new JsonWebServiceRequest<T>(connection, typeRef);
	}

	public static <T> JsonWebServiceRequest<T> create(URI uri, TypeReference<T> typeRef)
			throws WebServiceException
	{
		return new JsonWebServiceRequest<T>(uri, typeRef);
	}

	public static <T> JsonWebServiceRequest<T> create(WebServiceConnection connection, Class<T> type)
	{
		return new JsonWebServiceRequest<T>(connection, type);
	}

	public static <T> JsonWebServiceRequest<T> create(URI uri, Class<T> type) throws WebServiceException
	{
		return new JsonWebServiceRequest<T>(uri, type);
	}

	public static JsonWebServiceRequest<Void> create(URI uri) throws WebServiceException
	{
		return new JsonWebServiceRequest<Void>(uri);
	}

	public static JsonWebServiceRequest<Void> create(WebServiceConnection connection)
	{
		return new JsonWebServiceRequest<Void>(connection);
	}

	private JsonWebServiceRequest(URI uri) throws WebServiceException
	{
		super(uri);
		m_type = null;
		m_typeRef = null;
	}

	private JsonWebServiceRequest(WebServiceConnection connection)
	{
		super(connection);
		m_type = null;
		m_typeRef = null;
	}

	private JsonWebServiceRequest(WebServiceConnection connection, Class<TResponseContent> type)
	{
		super(connection);
		m_type = type;
		m_typeRef = null;
	}

	private JsonWebServiceRequest(URI uri, Class<TResponseContent> type) throws WebServiceException
	{
		super(uri);
		m_type = type;
		m_typeRef = null;
	}

	private JsonWebServiceRequest(WebServiceConnection connection,
			TypeReference<TResponseContent> typeRef)
	{
		super(connection);
		m_type = null;
		m_typeRef = typeRef;
	}

	private JsonWebServiceRequest(URI uri, TypeReference<TResponseContent> typeRef)
			throws WebServiceException
	{
		super(uri);
		m_type = null;
		m_typeRef = typeRef;
	}

	@Override
	public JsonWebServiceRequest setRequestMethod(String requestMethod)
	{
		// Return JsonWebServiceRequest so the caller can chain to setJsonContent
		return (JsonWebServiceRequest)super.setRequestMethod(requestMethod);
	}

	/**
	 * Same as setJsonContent(content, false), so the body is sent uncompressed.
	 */
	public JsonWebServiceRequest setJsonContent(Object content)
	{
		return setJsonContent(content, false);
	}

	/**
	 * Replaces any earlier pending body and flag; nothing goes to the connection until the
	 * response code is requested.
	 */
	public JsonWebServiceRequest setJsonContent(Object content, boolean compressContent)
	{
		m_pendingJsonContent = content;
		m_pendingCompressContent = compressContent;
		return this;
	}

	@Override
	protected void willGetResponseCode() throws WebServiceException
	{
		super.willGetResponseCode();
		// The base hook runs first. The pending body is then attached to the connection just
		// before the response code is read.
		if (m_pendingJsonContent != null)
			getWebServiceConnection().setJsonContent(m_pendingJsonContent, m_pendingCompressContent);
	}

	@Override
	protected void didGetResponseCode()
	{
		/* do nothing */ }

	public JsonWebServiceResponse<TResponseContent> getJsonResponse() throws WebServiceException
	{
		// Requires a request built with a Class or TypeReference. For a Void request,
		// createResponse returned the untyped response, so the checks here throw
		// IllegalStateException.
		Preconditions.checkState(m_type != null || m_typeRef != null);
		WebServiceResponse response = getResponse();
		Preconditions.checkState(response instanceof JsonWebServiceResponse);
		return (JsonWebServiceResponse<TResponseContent>)response;
	}

	@Override
	protected WebServiceResponse createResponse(WebServiceResponse proposedResponse)
			throws WebServiceException
	{
		// Ensure there is content if one is expected for the given status code. Also ensure there is
		// no content if no response is expected for the given status code.
		switch (proposedResponse.getStatusCode())
		{
			case HttpURLConnection.HTTP_OK:
				if (proposedResponse.getContent() == null)
				{
					throw new WebServiceException(HttpURLConnection.HTTP_OK,
							"OK but no JSON content.: " + proposedResponse.getResponseText());
				}
				break;

			case HttpURLConnection.HTTP_CREATED:
				if (proposedResponse.getContent() == null)
				{
					throw new WebServiceException(HttpURLConnection.HTTP_CREATED,
							"Created but no JSON content.: " + proposedResponse.getResponseText());
				}
				break;

			case HttpURLConnection.HTTP_ACCEPTED:
				if (proposedResponse.getContent() == null)
				{
					throw new WebServiceException(HttpURLConnection.HTTP_ACCEPTED,
							"Accepted but no JSON content.: " + proposedResponse.getResponseText());
				}
				break;

			case HttpURLConnection.HTTP_NO_CONTENT:
				if (proposedResponse.getContent() != null)
				{
					throw new WebServiceException(HttpURLConnection.HTTP_NO_CONTENT,
							"NoContent but there is content.: " + proposedResponse.getResponseText());
				}
				break;

			case HttpURLConnection.HTTP_NOT_MODIFIED:
				if (proposedResponse.getContent() != null)
				{
					throw new WebServiceException(HttpURLConnection.HTTP_NOT_MODIFIED,
							"NotModified but there is content.: " + proposedResponse.getResponseText());
				}
				break;

			case HttpURLConnection.HTTP_UNAVAILABLE:
				throw new WebServiceException(HttpURLConnection.HTTP_UNAVAILABLE, "Service unavailable: "
						+ getUri());

			case HttpURLConnection.HTTP_NOT_FOUND:
				throw new WebServiceException(HttpURLConnection.HTTP_NOT_FOUND, "Not found");

			default:
				throw new WebServiceException("Unhandled status code:"
						+ proposedResponse.getStatusCode() + ": " + proposedResponse.getResponseText());
		}

		// Return the appropriate response subclass based on the request's type.
		if (m_type != null)
		{
			return new JsonWebServiceResponse<TResponseContent>(proposedResponse.getRequest(),
					proposedResponse.getStatusCode(), proposedResponse.getHeaders(),
					proposedResponse.getContent(), m_type);
		}
		else if (m_typeRef != null)
		{
			return new JsonWebServiceResponse<TResponseContent>(proposedResponse.getRequest(),
					proposedResponse.getStatusCode(), proposedResponse.getHeaders(),
					proposedResponse.getContent(), m_typeRef);
		}
		else
		{
			// With no decoding type, the base response is returned unchanged.
			return proposedResponse;
		}
	}
}
