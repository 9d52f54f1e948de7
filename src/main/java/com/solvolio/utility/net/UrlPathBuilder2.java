package com.solvolio.utility.net;

import com.google.common.collect.Maps;
import com.solvolio.utility.ParametersDictionary;

import java.util.Map;

/**
 * Helper for assembling URL paths with parameters.
 */
public final class UrlPathBuilder2
{
	public UrlPathBuilder2(String basePath)
	{
		// parse all the parameters in the base URL
		int urlQueryStringIndex = basePath.indexOf('?');
		if (urlQueryStringIndex != -1)
		{
			ParametersDictionary urlParametersDictionary = new ParametersDictionary();
			urlParametersDictionary.replaceUrlParameters(basePath);

			// put the parameters in the map
			m_queryParams.putAll(urlParametersDictionary);

			// trim the query string from the base path
			basePath = basePath.substring(0, urlQueryStringIndex);
		}

		// create the string builder for building the url path
		m_builder = new StringBuilder(basePath);
	}

	/**
	 * Removing a key that is not present does nothing.
	 */
	public UrlPathBuilder2 removeParameter(String key)
	{
		m_queryParams.remove(key);
		return this;
	}

	/**
	 * Appends to the builder, so calling this a second time repeats the query string; call it
	 * once.
	 */
	public String toUrlPath()
	{
		boolean firstParameter = true;
		// Parameters come out sorted by key, e.g. "b=2&a=1" becomes "?a=1&b=2".
		for (Map.Entry<String, String> param : m_queryParams.entrySet())
		{
			if (firstParameter)
			{
				m_builder.append('?');
				firstParameter = false;
			}
			else
			{
				m_builder.append('&');
			}

			m_builder.append(param.getKey()).append('=').append(param.getValue());
		}

		return m_builder.toString();
	}

	private final StringBuilder m_builder;
	// treemap to keep the query parameters sorted by key
	private final Map<String, String> m_queryParams = Maps.newTreeMap();
}
