/*
 * A sync item that records a reading plan's read sessions as a single string, together with a
 * resource id, under the service name "ReadingPlanStatuses". The id, tombstone flag, revision and
 * modified date go to SyncItem. This class adds the two strings, compares them in
 * isEquivalentToCore and copies them in cloneCore.
 */
package com.solvolio.documents.contracts.readingplan;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.base.Objects;
import com.solvolio.sync.SyncItem;

public final class ReadingPlanStatusSyncItem extends SyncItem {
    public static final String SERVICE_NAME = "ReadingPlanStatuses";

    /**
     * Returns false when otherItem is not a ReadingPlanStatusSyncItem, which includes null.
     * Otherwise both strings must match, and two nulls count as equal.
     */
    @Override
    protected boolean isEquivalentToCore(SyncItem otherItem) {
        ReadingPlanStatusSyncItem item = (otherItem instanceof ReadingPlanStatusSyncItem) ? (ReadingPlanStatusSyncItem) otherItem : null;
        return item != null &&
                Objects.equal(item.m_readSessions, this.m_readSessions) &&
                Objects.equal(item.m_resourceId, this.m_resourceId);
    }

    /**
     * Adds no checks of its own, so any pair of strings, nulls included, passes at this level.
     */
    @Override
    protected void validateCore() {
    }

    @Override
    protected SyncItem cloneCore() {
        return new ReadingPlanStatusSyncItem(this);
    }

    public ReadingPlanStatusSyncItem() {
    }

    public ReadingPlanStatusSyncItem(ReadingPlanStatusSyncItem other) {
        super(other);
        this.m_readSessions = other.m_readSessions;
        this.m_resourceId = other.m_resourceId;
    }

    public ReadingPlanStatusSyncItem(String id, boolean isTombstone, Long syncRevision, String lastModifiedDate, String readSessions, String resourceId) {
        super(id, isTombstone, syncRevision, lastModifiedDate);
        this.m_readSessions = readSessions;
        this.m_resourceId = resourceId;
    }

    public String getReadSessions() {
        return this.m_readSessions;
    }

    public void setReadSessions(String readSessions) {
        this.m_readSessions = readSessions;
    }

    /**
     * The resource id is left out of serialized JSON when it is null; readSessions has no such
     * rule.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public String getResourceId() {
        return this.m_resourceId;
    }

    public void setResourceId(String resourceId) {
        this.m_resourceId = resourceId;
    }

    private String m_readSessions;
    private String m_resourceId;
}
