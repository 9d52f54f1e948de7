/*
 * Sends a string body encoded as UTF-8 under a caller-given content type.
 */
package com.solvolio.utility.net;

import java.io.UnsupportedEncodingException;

/**
 * WebServiceContent for strings
 */
public class StringWebServiceContent extends WebServiceSendContent
{
	private final String m_data;
	private final String m_contentType;

	public StringWebServiceContent(String data, String contentType)
	{
		m_data = data;
		m_contentType = contentType;
	}

	@Override
	public byte[] getBytes()
	{
		try
		{
			// Every Java platform must support UTF-8, so the null fallback is not expected to run.
			return m_data.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return null;
		}
	}

	@Override
	public String getContentType()
	{
		return m_contentType;
	}

	@Override
	public String getContentEncoding()
	{
		return "UTF-8";
	}
}
