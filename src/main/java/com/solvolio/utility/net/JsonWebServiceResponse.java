/*
 * Decodes the response body as JSON once, in the constructor, into a TContent chosen by either a
 * Class or a TypeReference, and keeps the result for getJsonContent.
 */
package com.solvolio.utility.net;

import com.fasterxml.jackson.core.type.TypeReference;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.StreamUtility;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

@KeepForProguard
public class JsonWebServiceResponse<TContent> extends WebServiceResponse
{
	/**
	 * Null when the response had no content or neither decoding type was supplied.
	 */
	private final TContent m_content;

	public JsonWebServiceResponse(WebServiceRequest request, int statusCode,
			Map<String, List<String>> headers, WebServiceReceiveContent content, Class<TContent> type)
			throws WebServiceException
	{
		super(request, statusCode, headers, content);
		m_content = loadJsonContent(content, type, null);
	}

	public JsonWebServiceResponse(WebServiceRequest request, int statusCode,
			Map<String, List<String>> headers, WebServiceReceiveContent content,
			TypeReference<TContent> typeRef) throws WebServiceException
	{
		super(request, statusCode, headers, content);
		m_content = loadJsonContent(content, null, typeRef);
	}

	public TContent getJsonContent()
	{
		return m_content;
	}

	private TContent loadJsonContent(WebServiceReceiveContent content, Class<TContent> type,
			TypeReference<TContent> typeRef) throws WebServiceException
	{
		// Read and parse a JSON object from the response stream.
		if (content == null)
			return null;

		try
		{
			// No charset is passed, so the platform default charset decodes the stream. The reader
			// is closed quietly whether parsing succeeds or fails.
			InputStreamReader reader = new InputStreamReader(content.getStream());
			try
			{
				if (type != null)
					return JsonUtility.fromJson(reader, type);
				else if (typeRef != null)
					return JsonUtility.fromJson(reader, typeRef);
			}
			finally
			{
				StreamUtility.closeQuietly(reader);
			}
		}
		catch (IOException | IllegalStateException exception)
		{
			throw new WebServiceException("Error reading response content.", exception);
		}

		return null;
	}
}
