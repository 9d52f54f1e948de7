/*
 * Response to a sync server info request, pairing the current server id with a list of
 * SyncServerInfoDto entries for previous servers; the server id is a String of the same kind
 * GetSyncItemsRequestDto accepts.
 */
package com.lansavio.notesapi.v1.models;

import java.util.List;

public class GetSyncServerInfoResponseDto
{
    /**
     * Keeps the previous list by reference and does not check for null, so callers must handle a
     * null list as well as an empty one.
     */
    public GetSyncServerInfoResponseDto(String serverId, List<SyncServerInfoDto> previous)
    {
        m_serverId = serverId;
        m_previous = previous;
    }

    private String m_serverId;
    private List<SyncServerInfoDto> m_previous;

    /**
     * Server id.
     */
    public String getServerId() { return m_serverId; }
    /**
     * Previous servers.
     */
    public List<SyncServerInfoDto> getPrevious() { return m_previous; }

    public static class Builder
    {
        private String m_serverId = null;
        private List<SyncServerInfoDto> m_previous = null;

        public String getServerId() { return m_serverId; }
        public void setServerId(String serverId) { m_serverId = serverId; }
        public List<SyncServerInfoDto> getPrevious() { return m_previous; }
        public void setPrevious(List<SyncServerInfoDto> previous) { m_previous = previous; }

        public GetSyncServerInfoResponseDto build()
        {
            return new GetSyncServerInfoResponseDto(
                getServerId(),
                getPrevious());
        }
    }
}
