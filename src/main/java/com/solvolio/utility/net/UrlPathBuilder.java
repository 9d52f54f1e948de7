/*
 * Appends key=value pairs to a base path, putting ? before the first pair and & before each later
 * one, with no escaping. Example: /a with x=1 then y=2 gives /a?x=1&y=2.
 */
package com.solvolio.utility.net;

/**
 * Helper for assembling URL paths with parameters
 */
public final class UrlPathBuilder
{
	public UrlPathBuilder(String basePath)
	{
		m_builder = new StringBuilder(basePath);
		m_firstParameter = true;
	}

	public void appendParameter(String key, String value)
	{
		if (m_firstParameter)
		{
			m_builder.append('?');
			m_firstParameter = false;
		}
		else
		{
			m_builder.append('&');
		}

		m_builder.append(key + "=" + value);
	}

	public String toUrlPath()
	{
		return m_builder.toString();
	}

	private final StringBuilder m_builder;
	private boolean m_firstParameter;
}
