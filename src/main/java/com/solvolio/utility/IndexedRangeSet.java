package com.solvolio.utility;

import com.google.common.collect.BoundType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Range;

import java.util.List;

/**
 * Intended to be used to keep track of indices in range(s)
 */
public final class IndexedRangeSet
{
	@Override
	public String toString()
	{
		return "IndexedRangeSet{" +
				"rangeList=" + m_sortedClosedRangeList +
				'}';
	}

	/**
	 * Tries to add to range into the existing set. If it is already enclosed, it won't be added.
	 * If it is merge-able with neighboring ranges it will be merged so the minimum number of ranges will be used.
	 * Note: it binary searches for the approximate location of the new range and then checks neighboring ranges for merges
	 * Note: the neighbour checks repeat until no further stored range can be merged
	 * @return True if the range was added
	 */
	public boolean add(Range<Integer> range)
	{
		{
			@SuppressWarnings("ConstantConditions")
			final boolean rangesAreExclusive = range.lowerBoundType() == BoundType.OPEN ||
					range.upperBoundType() == BoundType.OPEN;
			// Guava ranges on integers may be open; they are turned into the closed form so every
			// stored range is closed and neighbours compare by endpoint. For example (3..7)
			// becomes [4..6].
			if(rangesAreExclusive)
			{
				final int start = (range.lowerBoundType() == BoundType.OPEN) ?
						range.lowerEndpoint() + 1 : range.lowerEndpoint();
				final int end = (range.upperBoundType() == BoundType.OPEN) ?
						range.upperEndpoint() - 1 : range.upperEndpoint();
				range = Range.closed(start, end);
			}
		}

		// Invariant: the list stays sorted by lower endpoint, and no two stored ranges overlap or
		// touch.
		if (m_sortedClosedRangeList.isEmpty())
		{
			m_sortedClosedRangeList.add(range);
		}
		else
		{
			int i = 0;
			int maxIndex = m_sortedClosedRangeList.size() - 1;
			int offset = 0;
			Range<Integer> foundRange = null;
			//manual binary search
			while (offset <= maxIndex)
			{
				// Midpoint of the current window; the indexes stay small, so the sum does not
				// overflow here.
				i = (offset + maxIndex) / 2;
				foundRange = m_sortedClosedRangeList.get(i);
				if (foundRange.encloses(range))
				{
					//if the inserting range is enclose, it won't be added
					return false;
				}
				// Linkable means overlapping or directly adjacent, so [1..3] and [4..6] merge into
				// [1..6].
				if (testClosedLinkable(foundRange, range))
				{
					//if the ranges can be linked, then merge them
					m_sortedClosedRangeList.set(i, foundRange.span(range));
					foundRange = m_sortedClosedRangeList.get(i);
					// After widening, the range at i may now reach its neighbours; merging repeats
					// on each side until no neighbour links, so a span covering several stored
					// ranges absorbs them all.
					while (i > 0 && testClosedLinkable(
							m_sortedClosedRangeList.get(i - 1),
							foundRange))
					{
						//merge again if we need to
						final Range<Integer> leftRange = m_sortedClosedRangeList.get(i - 1);
						m_sortedClosedRangeList.set(i - 1, leftRange.span(foundRange));
						m_sortedClosedRangeList.remove(i);
						// Step back so i keeps pointing at the merged range for the right-hand
						// check.
						--i;
						foundRange = m_sortedClosedRangeList.get(i);
					}
					while (i < m_sortedClosedRangeList.size() - 1 && testClosedLinkable(
							foundRange,
							m_sortedClosedRangeList.get(i + 1)))
					{
						//merge again again if we need to
						final Range<Integer> nextRange = m_sortedClosedRangeList.get(i + 1);
						m_sortedClosedRangeList.set(i, foundRange.span(nextRange));
						m_sortedClosedRangeList.remove(i + 1);
						foundRange = m_sortedClosedRangeList.get(i);
					}
					return true;
				}

				// Keep narrowing toward the lower endpoint of the new range; i and foundRange hold
				// the last probe when the loop ends.
				if (foundRange.lowerEndpoint().compareTo(range.lowerEndpoint()) < 0)
				{
					offset = i + 1;
				}
				else
				{
					maxIndex = i - 1;
				}
			}
			if (foundRange != null)
			{
				// Insert just after the last probe if it starts below the new range, otherwise in
				// its place, which keeps the list sorted.
				m_sortedClosedRangeList.add(
						foundRange.lowerEndpoint().compareTo(range.lowerEndpoint()) < 0 ? i + 1 : i,
						range);
			}
		}
		return true;
	}

	public ImmutableList<Range<Integer>> getRanges()
	{
		// A copy, so callers cannot change the internal list.
		return ImmutableList.copyOf(m_sortedClosedRangeList);
	}

	public int getIndexCount()
	{
		int indexCount = 0;
		for (Range<Integer> range : m_sortedClosedRangeList)
		{
			// Closed ranges count both ends: [2..5] holds 4 indices. The sum is int and can
			// overflow for very wide ranges.
			indexCount += (range.upperEndpoint() - range.lowerEndpoint()) + 1;
		}
		return indexCount;
	}

	private boolean testClosedLinkable(
			final Range<Integer> firstRange,
			final Range<Integer> secondRange
	)
	{
		// Widens the first range by one on each side, without going below 0 or past
		// Integer.MAX_VALUE, so touching ranges count as connected.
		return Range.closed(
				(firstRange.lowerEndpoint() == 0 ? 0 : firstRange.lowerEndpoint() - 1),
				(firstRange.upperEndpoint() == Integer.MAX_VALUE ? Integer.MAX_VALUE : firstRange.upperEndpoint() + 1))
				.isConnected(secondRange);
	}

	private List<Range<Integer>> m_sortedClosedRangeList = Lists.newArrayListWithExpectedSize(100);
}
