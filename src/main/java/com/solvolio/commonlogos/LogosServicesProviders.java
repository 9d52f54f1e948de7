/*
 * Maps service names to ServiceCreator factories. Builder gathers the entries, and build() wraps
 * the builder's own map without copying it, so puts made after build also show in the built
 * object. getBuilder() copies the current map into a new Builder, so changes there leave this
 * instance untouched.
 */
package com.solvolio.commonlogos;

import android.content.Context;

import androidx.annotation.Keep;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;

@Keep
public class LogosServicesProviders
{
	public final Builder getBuilder()
	{
		return new Builder(m_providers);
	}

	public boolean hasProvider(String providerName)
	{
		return m_providers.containsKey(providerName);
	}

	/**
	 * Returns null both for an unknown name and for a name mapped to null; use hasProvider to tell
	 * the two apart.
	 */
	public LogosServices.ServiceCreator getProvider(String providerName)
	{
		return m_providers.get(providerName);
	}

	public int size()
	{
		return m_providers.size();
	}


	private Map<String, LogosServices.ServiceCreator> m_providers;

	private LogosServicesProviders(Map<String, LogosServices.ServiceCreator> providers)
	{
		m_providers = providers;
	}

	@Keep
	public static class Builder
	{
		private final Map<String, LogosServices.ServiceCreator> m_builder;

		public Builder()
		{
			m_builder = Maps.newHashMap();
		}

		/**
		 * Copies the given map so the new Builder can be edited without altering the source
		 * registry.
		 */
		private Builder(Map<String, LogosServices.ServiceCreator> providers)
		{
			m_builder = new HashMap<>(providers);
		}

		/**
		 * putAll overwrites any existing entries with the same names.
		 */
		public Builder putProviders(Map<String, LogosServices.ServiceCreator> serviceProviders)
		{
			m_builder.putAll(serviceProviders);
			return this;
		}

		public Builder putProvider(String providerName, LogosServices.ServiceCreator serviceProvider)
		{
			m_builder.put(providerName, serviceProvider);
			return this;
		}

		public LogosServicesProviders build()
		{
			return new LogosServicesProviders(m_builder);
		}

		/**
		 * Placeholder creator that always returns null; newLogosServicesBuilder registers it under
		 * each default key.
		 */
		public static LogosServices.ServiceCreator NULL_FUNCTION = new LogosServices.ServiceCreator()
		{
			@Override
			public Object create(Context appContext)
			{
				return null;
			}
		};
	}
}
