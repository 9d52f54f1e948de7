/*
 * Builds the request body for the view tracking service. It holds one source entry carrying the
 * user id, device app id and HTTP user agent, with one resource entry per map key. Each resource
 * lists its segments as offset, length and an ISO 8601 time. The nested classes are plain
 * public-field containers for JSON serialization.
 */
package com.solvolio.digitallibrary.resourceviewtracking;

import com.google.common.collect.Lists;
import com.solvolio.utility.DateUtility;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.net.HttpUtility;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Class represents DTO object submitted to the resource view tracking service.
 */
public final class TrackedSourcesDto {
    public Collection<TrackedSourceDto> sources;

    public static TrackedSourcesDto createSourcesDto(Map<TrackedResourceInfo, List<TrackedSegmentInfo>> resourceToSegments, String userId, String devApp) {
        TrackedSourcesDto result = new TrackedSourcesDto();
        // Only one source is ever added, hence capacity 1.
        result.sources = Lists.newArrayListWithCapacity(1);
        TrackedSourceDto sourceDto = new TrackedSourceDto();
        sourceDto.userId = userId;
        sourceDto.devApp = devApp;
        sourceDto.userAgent = HttpUtility.getUserAgent();
        sourceDto.resources = Lists.newArrayListWithCapacity(resourceToSegments.size());

        // Resources appear in the map's iteration order, so their order is fixed only if the
        // caller's map fixes it.
        for (Map.Entry<TrackedResourceInfo, List<TrackedSegmentInfo>> resourceToSegment : resourceToSegments.entrySet()) {
            TrackedResourceDto resourceDto = new TrackedResourceDto();
            resourceDto.id = resourceToSegment.getKey().id;
            resourceDto.version = resourceToSegment.getKey().version;
            resourceDto.segments = Lists.newArrayListWithCapacity(resourceToSegment.getValue().size());
            for (TrackedSegmentInfo segment : resourceToSegment.getValue()) {
                TrackedSegmentDto segmentDto = new TrackedSegmentDto();
                segmentDto.length = segment.length;
                segmentDto.offset = segment.offset;
                // The segment's millisecond date is sent as an ISO 8601 string.
                segmentDto.dateTimeOffset = DateUtility.toIso8601(segment.date, false);
                resourceDto.segments.add(segmentDto);
            }
            sourceDto.resources.add(resourceDto);
        }

        result.sources.add(sourceDto);
        return result;
    }

    @KeepForProguard
    public static final class TrackedSourceDto {
        public String userId;
        public String devApp;
        public String userAgent;
        public Collection<TrackedResourceDto> resources;
    }

    @KeepForProguard
    public static final class TrackedResourceDto {
        public String id;
        public String version;
        public Collection<TrackedSegmentDto> segments;
    }

    @KeepForProguard
    public static final class TrackedSegmentDto {
        public int length;
        public int offset;
        public String dateTimeOffset;
    }
}
