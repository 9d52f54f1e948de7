package com.solvolio.digitallibrary.resourceviewtracking;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Range;
import com.solvolio.commonlogos.readingprogress.ReadingProgressPercentRange;
import com.solvolio.utility.HashCodeUtility;
import com.solvolio.utility.KeepForProguard;

/**
 * Only id and version are serialized and compared; the scrollable range is local state.
 */
@KeepForProguard
public final class TrackedResourceInfo {
    @JsonProperty("id")
    public final String id;

    @JsonProperty("version")
    public final String version;

    // This range defines start and end offset of all scrollable resource content.
    private final Range<Integer> m_scrollableResourceContentRange;

    /**
     * Creates tracked resource info for given resource, ready to post as part of metadata
     * from client to server side.
     *
     * @param resourceId resource id for the resource (must NOT be null).
     * @param resourceVersion resource version for the resource (must NOT be null).
     */
    public TrackedResourceInfo(String resourceId, String resourceVersion, Range<Integer> scrollableResourceContentRange) {
        id = Preconditions.checkNotNull(resourceId);
        version = Preconditions.checkNotNull(resourceVersion);
        // The range may be null; createReadingProgressRange then fails, so only pass it where
        // progress is computed.
        m_scrollableResourceContentRange = scrollableResourceContentRange;
    }

    /**
     * Creates a reading progress range for given segment range.
     *
     * @param segmentRange reading segment, for which reading progress should be calculated.
     *
     * return reading progress range for reading segment.
     */
    public Range<Integer> createReadingProgressRange(TrackedSegmentInfo segmentRange) {
        // Range [100, 300] gives a length of 200; an empty range divides by zero.
        float scrollableResourceContentLength = m_scrollableResourceContentRange.upperEndpoint() - m_scrollableResourceContentRange.lowerEndpoint();
        float startOffsetPercent = (float)(segmentRange.offset - m_scrollableResourceContentRange.lowerEndpoint()) / scrollableResourceContentLength;
        // A segment at offset 150 with length 50 maps to the fractions 0.25 and 0.5 of the
        // content.
        float endOffsetPercent = (float)(segmentRange.offset + segmentRange.length - m_scrollableResourceContentRange.lowerEndpoint()) / scrollableResourceContentLength;
        // The upper bound gets one added so a segment always covers at least one progress value.
        return Range.closed(ReadingProgressPercentRange.getProgressValueFromProgressPercent(startOffsetPercent),
                ReadingProgressPercentRange.getProgressValueFromProgressPercent(endOffsetPercent) + 1);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TrackedResourceInfo))
            return false;

        TrackedResourceInfo otherInfo = (TrackedResourceInfo)obj;
        return id.equals(otherInfo.id)
                && version.equals(otherInfo.version);
    }

    @Override
    public int hashCode() {
        return HashCodeUtility.combineHashCodes(id.hashCode(), version.hashCode());
    }

    @Override
    public String toString() {
        return "id='" + id + "', "
            + "version='" + version + "'";
    }

    public static Function<? super Object, ? extends Object> fromResourcePair() {
        return null;
    }
}
