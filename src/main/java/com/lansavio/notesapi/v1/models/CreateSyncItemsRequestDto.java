package com.lansavio.notesapi.v1.models;

import java.util.List;

/**
 * Params for CreateSyncItems.
 */
public class CreateSyncItemsRequestDto
{
	private String m_serverId;

	/**
	 * The client identifier (GUID).
	 */
	private String m_clientId;

	/**
	 * Specifies the schema of the request and response objects.
	 */
	private Integer m_schema;

	private List<SyncItemDto> m_items;

	/**
	 * The schema is an Integer, so null can be passed to leave it unset; the items list is stored
	 * as given.
	 */
	public CreateSyncItemsRequestDto(String serverId, String clientId, Integer schema, List<SyncItemDto> items)
	{
		m_serverId = serverId;
		m_clientId = clientId;
		m_schema = schema;
		m_items = items;
	}

	public String getServerId()
	{
		return m_serverId;
	}

	/**
	 * The client identifier (GUID).
	 */
	public String getClientId()
	{
		return m_clientId;
	}

	/**
	 * Specifies the schema of the request and response objects.
	 */
	public Integer getSchema()
	{
		return m_schema;
	}

	public List<SyncItemDto> getItems()
	{
		return m_items;
	}

	/**
	 * Fields start as null; any field left unset is passed to the dto as null.
	 */
	public static class Builder
	{
		private String m_serverId = null;

		/**
		 * The client identifier (GUID).
		 */
		private String m_clientId = null;

		/**
		 * Specifies the schema of the request and response objects.
		 */
		private Integer m_schema = null;

		private List<SyncItemDto> m_items = null;

		public String getServerId()
		{
			return m_serverId;
		}

		public void setServerId(String serverId)
		{
			m_serverId = serverId;
		}

		/**
		 * The client identifier (GUID).
		 */
		public String getClientId()
		{
			return m_clientId;
		}

		public void setClientId(String clientId)
		{
			m_clientId = clientId;
		}

		/**
		 * Specifies the schema of the request and response objects.
		 */
		public Integer getSchema()
		{
			return m_schema;
		}

		public void setSchema(Integer schema)
		{
			m_schema = schema;
		}

		public List<SyncItemDto> getItems()
		{
			return m_items;
		}

		public void setItems(List<SyncItemDto> items)
		{
			m_items = items;
		}

		public CreateSyncItemsRequestDto build()
		{
			// Argument order must match the constructor: server id, client id, schema, items;
			// swapping the two string ids would still compile.
			return new CreateSyncItemsRequestDto(getServerId(), getClientId(), getSchema(), getItems());
		}
	}
}
