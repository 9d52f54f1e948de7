package com.solvolio.digitallibrary.resourceviewtracking;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.google.common.primitives.Longs;
import com.solvolio.utility.DateUtility;
import com.solvolio.utility.HashCodeUtility;
import com.solvolio.utility.KeepForProguard;

import java.util.Date;

/**
 * Field names in the JSON annotations are the wire names, so keep them when renaming.
 */
@KeepForProguard
public final class TrackedSegmentInfo {
    @JsonProperty("offset")
    public final int offset;

    @JsonProperty("length")
    public final int length;

    @JsonProperty("date")
    public final long date;

    /**
     * Creates on-reader segment term. The term encapsulates segment range that was read,
     * and the date when the offset was read.
     *
     * @param offset starting offset of segment that was read by the user.
     * @param length length of segment that was read by the user.
     */
    public TrackedSegmentInfo(int offset, int length) {
        // Stamps the segment with the current wall-clock time in milliseconds.
        this(offset, length, System.currentTimeMillis());
    }

    /**
     * Creates on-reader segment term. The term encapsulates segment range that was read,
     * and the date when the offset was read.
     *
     * @param offset starting offset of segment that was read by the user.
     * @param length length of segment that was read by the user.
     * @param date time stamp in milliseconds when the segment was marked as read.
     */
    public TrackedSegmentInfo(int offset, int length, long date) {
        // Rejects a negative offset or a non-positive length, so a stored segment always covers at
        // least one unit.
        Preconditions.checkArgument(offset >= 0, "offset must be non-negative.");
        Preconditions.checkArgument(length > 0, "length must be positive.");

        this.offset = offset;
        this.length = length;
        this.date = date;
    }

    @Override
    public boolean equals(Object obj) {
        // Date takes part in equality, so the same span read at two times gives two distinct
        // segments.
        TrackedSegmentInfo otherSegment = obj instanceof TrackedSegmentInfo ? (TrackedSegmentInfo)obj : null;
        return otherSegment != null
                && otherSegment.offset == offset
                && otherSegment.length == length
                && otherSegment.date == date;
    }

    @Override
    public int hashCode() {
        return HashCodeUtility.combineHashCodes(offset, length, Longs.hashCode(date));
    }

    @Override
    public String toString() {
        return "offset='" + offset + "', "
                + "length='" + length + "', "
                + "date='" + DateUtility.toIso8601(new Date(date), false) + "'";
    }
}
