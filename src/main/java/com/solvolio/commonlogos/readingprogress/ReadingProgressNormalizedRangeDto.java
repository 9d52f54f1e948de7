package com.solvolio.commonlogos.readingprogress;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Range;
import com.solvolio.utility.KeepForProguard;

@KeepForProguard
public final class ReadingProgressNormalizedRangeDto
{
	@JsonProperty("start")

	public Integer startNormalizedOffset;

	@JsonProperty("end")

	public Integer endNormalizedOffset;

	/**
	 * A zero-length range, where start equals end, counts as invalid even though both values are
	 * present.
	 */
	boolean isValid()
	{
		// Valid only contains non-null integers, and they must be different
		return startNormalizedOffset != null && endNormalizedOffset != null
				&& !startNormalizedOffset.equals(endNormalizedOffset);
	}

	/**
	 * Converts to an integer-based range. Returns null if !isValid() or start is greater than end.
	 */
	Range<Integer> toRange()
	{
		// A closed range requires start to be at most end. If start is greater than end,
		// null is returned even though isValid passed.
		return !isValid() || startNormalizedOffset > endNormalizedOffset ? null
				: Range.closed(startNormalizedOffset, endNormalizedOffset);
	}

	@Override
	public String toString()
	{
		return String.format("ReadingProgressNormalizedRangeDto[startNormalized=%s, endNormalized=%s]",
				startNormalizedOffset, endNormalizedOffset);
	}
}
