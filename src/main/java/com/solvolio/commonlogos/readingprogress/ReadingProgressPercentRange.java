package com.solvolio.commonlogos.readingprogress;

import com.google.common.collect.Range;

/**
 * Represents a single progress range for a resource, using percentages (0-1) rather than
 * character offsets as would be found in the JSON data.
 * 
 */
public final class ReadingProgressPercentRange
{
	private final float m_start;
	private final float m_end;
	
	public ReadingProgressPercentRange(Range<Integer> progressRange)
	{
		// Offsets are normalized so that 1000000 means 100%; for example, 250000 becomes 0.25.
		m_start = progressRange.lowerEndpoint() / 1000000f;
		m_end = progressRange.upperEndpoint() / 1000000f;
	}

	ReadingProgressNormalizedRangeDto toRangeDto()
	{
		ReadingProgressNormalizedRangeDto rangeDto = new ReadingProgressNormalizedRangeDto();
		rangeDto.startNormalizedOffset = getProgressValueFromProgressPercent(m_start);
		rangeDto.endNormalizedOffset = getProgressValueFromProgressPercent(m_end);
		return rangeDto;
	}

	public static Range<Float> createPercentageRange(Range<Integer> progressRange)
	{
		return Range.closed(progressRange.lowerEndpoint() / 1000000f, progressRange.upperEndpoint() / 1000000f);
	}

	/**
	 * A reversed range is not rejected here. Callers must pass a well-formed Range, whose lower
	 * endpoint never exceeds its upper one.
	 */
	public static boolean isValidRange(final Range<Integer> progressRange)
	{
		int upperEndpoint = progressRange.upperEndpoint();
		int lowerEndpoint = progressRange.lowerEndpoint();

		// Validates that the upper endpoint is at most 1 (1000000), the lower endpoint
		// is below 1, and that they do not both equal the same number.
		return upperEndpoint <= 1000000
				&& lowerEndpoint < 1000000
				&& upperEndpoint != lowerEndpoint;
	}

	public static int getProgressValueFromProgressPercent(float progressPercentageValue)
	{
		// The cast truncates toward zero, so a float that is slightly low loses one unit. For
		// example, 0.3f * 1000000f may give 299999 or 300000.
		return (int)(progressPercentageValue * 1000000f);
	}
}
