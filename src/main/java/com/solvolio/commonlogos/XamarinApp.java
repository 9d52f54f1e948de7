/*
 * Serves system service lookups, creating an object once per name from a registered provider and
 * caching it, and passing other names to the platform.
 */
package com.solvolio.commonlogos;

import android.app.Application;

import com.google.common.base.Optional;

import java.util.concurrent.ConcurrentHashMap;

public class XamarinApp extends Application
{
	public void setLogosServiceProviders(LogosServicesProviders serviceProviders)
	{
		m_serviceProviders = serviceProviders;
	}

	@Override
	public Object getSystemService(String name)
	{
		// A missing entry means the name was never cached; the Optional lets a provider that
		// returns null still be cached.
		Optional<Object> result = m_logosServices.get(name);
		if (result == null)
		{
			if (m_serviceProviders != null && m_serviceProviders.hasProvider(name))
			{
				result = Optional.fromNullable(m_serviceProviders.getProvider(name).create(this));
				m_logosServices.put(name, result);
			}
			else
			{
				// Platform lookups are not cached, so each call asks the platform again.
				result = Optional.fromNullable(super.getSystemService(name));
			}
		}

		return result.orNull();
	}

	private ConcurrentHashMap<String, Optional<Object>> m_logosServices = new ConcurrentHashMap<>();
	private LogosServicesProviders m_serviceProviders;
}
