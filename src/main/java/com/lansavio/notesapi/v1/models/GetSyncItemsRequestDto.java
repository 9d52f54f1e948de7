/*
 * Request naming sync items by id, together with the client id and schema version that
 * GetSyncServerInfoRequestDto also carries, plus an optional server id. Values go in through the
 * constructor or the Builder and are read back through getters only.
 */
package com.lansavio.notesapi.v1.models;

import java.util.List;

/**
 * Request for sync item information.
 */
public class GetSyncItemsRequestDto
{
    public GetSyncItemsRequestDto(String serverId, String clientId, Integer schema, List<String> itemIds)
    {
        m_serverId = serverId;
        m_clientId = clientId;
        m_schema = schema;
        m_itemIds = itemIds;
    }

    private String m_serverId;
    private String m_clientId;
    /**
     * Boxed Integer, so an unset schema is null and is not replaced by any default here.
     */
    private Integer m_schema;
    private List<String> m_itemIds;

    /**
     * Server id if previously obtained.
     */
    public String getServerId() { return m_serverId; }
    /**
     * Client id.
     */
    public String getClientId() { return m_clientId; }
    /**
     * Client schema version.
     */
    public Integer getSchema() { return m_schema; }
    /**
     * Item ids.
     */
    public List<String> getItemIds() { return m_itemIds; }

    public static class Builder
    {
        private String m_serverId = null;
        private String m_clientId = null;
        private Integer m_schema = null;
        private List<String> m_itemIds = null;

        public String getServerId() { return m_serverId; }
        public void setServerId(String serverId) { m_serverId = serverId; }
        public String getClientId() { return m_clientId; }
        public void setClientId(String clientId) { m_clientId = clientId; }
        public Integer getSchema() { return m_schema; }
        public void setSchema(Integer schema) { m_schema = schema; }
        public List<String> getItemIds() { return m_itemIds; }
        public void setItemIds(List<String> itemIds) { m_itemIds = itemIds; }

        /**
         * Builds in constructor order serverId, clientId, schema, itemIds; the first two are both
         * String, so swapping them in either place would compile without error.
         */
        public GetSyncItemsRequestDto build()
        {
            return new GetSyncItemsRequestDto(
                getServerId(),
                getClientId(),
                getSchema(),
                getItemIds());
        }
    }
}
