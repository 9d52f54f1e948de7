/*
 * Request for sync server information identified by client id and client schema version; both are
 * nullable and set through the constructor or the Builder.
 */
package com.lansavio.notesapi.v1.models;

/**
 * Request for sync server information.
 */
public class GetSyncServerInfoRequestDto
{
    public GetSyncServerInfoRequestDto(String clientId, Integer schema)
    {
        m_clientId = clientId;
        m_schema = schema;
    }

    private String m_clientId;
    private Integer m_schema;

    /**
     * Client id.
     */
    public String getClientId() { return m_clientId; }
    /**
     * Client schema version.
     */
    public Integer getSchema() { return m_schema; }

    public static class Builder
    {
        private String m_clientId = null;
        private Integer m_schema = null;

        public String getClientId() { return m_clientId; }
        public void setClientId(String clientId) { m_clientId = clientId; }
        public Integer getSchema() { return m_schema; }
        public void setSchema(Integer schema) { m_schema = schema; }

        /**
         * Passes clientId then schema to the constructor; a null schema stays null, since the
         * Integer is boxed and no default is applied.
         */
        public GetSyncServerInfoRequestDto build()
        {
            return new GetSyncServerInfoRequestDto(
                getClientId(),
                getSchema());
        }
    }
}
