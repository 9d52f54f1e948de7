package com.lansavio.notesapi.v1.models;

/**
 * Sync-down request body
 */
public class SyncDownRequestDto {
    /**
     * Every field is a nullable wrapper type, so an absent value stays null instead of defaulting
     * to zero or false; nothing here checks for required values.
     */
    private String m_serverId;
    private String m_clientId;
    private Integer m_schema;
    private String m_since;

    /**
     * Constructor for SyncDownRequestDto.
     * @param serverId Server Id
     * @param clientId Client Id
     * @param schema Schema
     * @param since Since Id
     */
    public SyncDownRequestDto(String serverId, String clientId, Integer schema, String since) {
        // Arguments are stored as given, with no validation or copying.
        this.m_serverId = serverId;
        this.m_clientId = clientId;
        this.m_schema = schema;
        this.m_since = since;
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
     * Since Id
     * @return Since Id
     */
    public String getSince () { return this.m_since; }

    /**
     * Builder for SyncDownRequestDto
     */
    public static class Builder {
        /**
         * Any setter left uncalled passes null through to the built request.
         */
        private String m_serverId = null;
        private String m_clientId = null;
        private Integer m_schema = null;
        private String m_since = null;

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

        public String getSince() {
            return m_since;
        }

        public void setSince(String value) {
            this.m_since = value;
        }

        /**
         * Each call builds a new instance from the current builder state, so one builder can
         * produce several requests.
         */
        public SyncDownRequestDto build() {
            return new SyncDownRequestDto(getServerId(), getClientId(), getSchema(), getSince());
        }
    }
}
