package com.solvolio.utility.net;

import android.net.Uri;

import com.google.common.base.Preconditions;
import com.solvolio.commonlogos.LogosBaseUri;

import java.io.Closeable;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for Services. A service class is one that maps to a data model, and
 * contains all of the services (such as REST service calls) to read from and
 * write to that data model.
 */
public class ServiceBase implements Closeable
{
	/**
	 * Base URL for the cloud services.
	 */
	protected static final String LIBAPI_URL_BASE;

	static
	{
		// Read once when the class loads; later base URI changes do not reach this constant.
		LIBAPI_URL_BASE =  LogosBaseUri.getBaseUri().libraryServerSecure;
	}

	protected ServiceBase()
	{

	}

	protected WebServiceConnection getOrCreateConnectionForUri(Uri uri) throws WebServiceException
	{
		return getOrCreateConnectionForUri(uri.toString());
	}

	protected WebServiceConnection getOrCreateConnectionForUri(URI uri) throws WebServiceException
	{
		return getOrCreateConnectionForUri(uri.toString());
	}

	/**
	 * Keyed by the URI string: an existing connection for the same URI is closed and replaced, so
	 * at most one stays open per URI.
	 */
	protected WebServiceConnection getOrCreateConnectionForUri(String uri) throws WebServiceException
	{
		if (m_connectionMap == null)
			m_connectionMap = new HashMap<String, WebServiceConnection>();

		WebServiceConnection connection = m_connectionMap.get(uri);
		if (connection != null)
		{
			connection.close();
			m_connectionMap.remove(uri);
		}

		connection = WebServiceConnection.open(uri);
		m_connectionMap.put(uri, connection);

		return connection;
	}

	@Override
	public void close()
	{
		if (m_connectionMap != null)
		{
			// Connections are closed but the map is kept; getOrCreateConnectionForUri itself never
			// checks m_closed.
			for (Map.Entry<String, WebServiceConnection> connectionEntry : m_connectionMap.entrySet())
			{
				WebServiceConnection connection = connectionEntry.getValue();
				connection.close();
			}
		}

		m_closed = true;
	}

	protected void verifyNotClosed()
	{
		// Subclasses call this before work to fail fast once close has run.
		Preconditions.checkState(!m_closed);
	}

	private boolean m_closed;
	protected Map<String, WebServiceConnection> m_connectionMap;
}
