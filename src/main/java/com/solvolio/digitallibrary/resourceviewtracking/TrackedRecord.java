/*
 * Immutable pairing of a tracked resource with a segment read in it. Equality and hashing combine
 * both parts, so two records match only when the resource id and version and the segment offset,
 * length and date all match.
 */
package com.solvolio.digitallibrary.resourceviewtracking;

import com.google.common.base.Preconditions;
import com.solvolio.utility.HashCodeUtility;

public final class TrackedRecord {
    private final TrackedResourceInfo m_resource;
    private final TrackedSegmentInfo m_segment;

    public TrackedRecord(TrackedResourceInfo resource, TrackedSegmentInfo segment) {
        // checkNotNull throws at construction, so equals and hashCode can use both fields without
        // null checks.
        m_resource = Preconditions.checkNotNull(resource);
        m_segment = Preconditions.checkNotNull(segment);
    }

    public TrackedResourceInfo getResource() {
        return m_resource;
    }

    public TrackedSegmentInfo getSegment() {
        return m_segment;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TrackedRecord
                && m_resource.equals(((TrackedRecord) obj).m_resource)
                && m_segment.equals(((TrackedRecord) obj).m_segment);
    }

    @Override
    public int hashCode() {
        return HashCodeUtility.combineHashCodes(m_resource.hashCode(), m_segment.hashCode());
    }

    @Override
    public String toString() {
        return "resource='" + m_resource + "', "
                + "segment='" + m_segment + "'";
    }
}
