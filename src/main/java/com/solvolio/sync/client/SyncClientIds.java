package com.solvolio.sync.client;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Class with some identifiers respect to an instance of {@link ISyncClientRepository}
 */
public final class SyncClientIds
{
    /**
     * Ids tied to one repository; a null userId is left out when serialized as JSON.
     */
    public final String serverId;
    public final String clientId;
    
    /**
     * Jackson omits this field from the JSON when it is null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public final String userId;

    public SyncClientIds(String serverId, String clientId, String userId)
    {
        this.serverId = serverId;
        this.clientId = clientId;
        this.userId = userId;
    }
}
