/*
 * Holds a sync-up request: server id, client id, schema number and the list of SyncItemDto entries
 * being uploaded. The Builder collects these through setters, and build() passes them to the
 * constructor. The request is then read back through its getters.
 */
package com.lansavio.notesapi.v1.models;

import java.util.List;

/**
 * Sync-up request body
 */
public class SyncUpRequestDto {
    private String m_serverId;
    private String m_clientId;
    /**
     * Boxed Integer schema number, which may be null when the builder's setter was never called.
     */
    private Integer m_schema;
    /**
     * Stores the caller's list instance. An empty list and a null list are both accepted as they
     * are.
     */
    private List<SyncItemDto> m_items;

    /**
     * Constructor for SyncUpRequestDto.
     * @param serverId Server Id
     * @param clientId Client Id
     * @param schema Schema
     * @param items Items
     */
    public SyncUpRequestDto(String serverId, String clientId, Integer schema, List<SyncItemDto> items) {
        // Assigns the values directly, with no null checks and no validation of items.
        this.m_serverId = serverId;
        this.m_clientId = clientId;
        this.m_schema = schema;
        this.m_items = items;
    }

    /**
     * Server Id
     * @return Server Id
     */
    public String getServerId () { return this.m_serverId; }

    /**
     * Client Id
     * @return Client Id
     */
    public String getClientId () { return this.m_clientId; }

    /**
     * Client schema
     * @return Schema
     */
    public Integer getSchema () { return this.m_schema; }

    /**
     * Uploaded items
     * @return Items
     */
    public List<SyncItemDto> getItems () { return this.m_items; }

    /**
     * Builder for SyncUpRequestDto
     */
    public static class Builder {
        /**
         * All four fields default to null until their setters are called.
         */
        private String m_serverId = null;
        private String m_clientId = null;
        private Integer m_schema = null;
        private List<SyncItemDto> m_items = null;

        public String getServerId() {
            return m_serverId;
        }

        public void setServerId(String value) {
            this.m_serverId = value;
        }

        public String getClientId() {
            return m_clientId;
        }

        public void setClientId(String value) {
            this.m_clientId = value;
        }

        public Integer getSchema() {
            return m_schema;
        }

        public void setSchema(Integer value) {
            this.m_schema = value;
        }

        public List<SyncItemDto> getItems() {
            return m_items;
        }

        public void setItems(List<SyncItemDto> value) {
            this.m_items = value;
        }

        /**
         * Each call builds a new request. Requests built from one builder share the same items
         * list instance.
         */
        public SyncUpRequestDto build() {
            return new SyncUpRequestDto(getServerId(), getClientId(), getSchema(), getItems());
        }
    }
}
