/*
 * Holds the list of sessions read from JSON and gathers the resource IDs their readings point at.
 */
package com.solvolio.documents.contracts.readingplan;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Sets;
import com.solvolio.utility.KeepForProguard;

import java.util.List;
import java.util.Set;

@KeepForProguard
public final class SessionInfoResponse {
    public static TypeReference<SessionInfoResponse> SessionInfoResponseTypeReference = new TypeReference<SessionInfoResponse>() {};
    public List<SessionInfo> sessions;

    /**
     * Walks every reading of every session and skips null or empty IDs, while the set drops
     * duplicates; sessions and each readings list must be non-null or the loop throws.
     */
    public Set<String> getUniqueResourceIds() {
        Set<String> resourceIds = Sets.newHashSet();
        for (SessionInfo sessionInfo : sessions) {
            for (ReadingInfo readingInfo : sessionInfo.readings) {
                if (!TextUtils.isEmpty(readingInfo.resourceId)) {
                    resourceIds.add(readingInfo.resourceId);
                }
            }
        }
        return resourceIds;
    }
}
