/*
 * Tracks how much of one resource has been read: the last read date, a set of completed integer
 * section ranges, and a parallel list of percentage ranges derived from them. setCompletedRanges
 * replaces the set and rebuilds the percentages. getRangeJsonString serializes the non-empty
 * completed ranges as normalized range DTOs.
 */
package com.solvolio.commonlogos.readingprogress;

import com.google.common.collect.Lists;
import com.google.common.collect.Range;
import com.solvolio.utility.IndexedRangeSet;
import com.solvolio.utility.JsonUtility;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public final class ReadingProgress
{
	private final String m_resourceId;
	private Date m_lastReadDate;

	// Set of ranges of completely read sections (Used to create m_percentageRanges)
	private IndexedRangeSet m_completedRanges;

	/**
	 * Ranges of what percent of the resource has been read. These come from the completed sections ranges
	 */
	private List<Range<Float>> m_percentageRanges;

	public ReadingProgress(String resourceId)
	{
		m_resourceId = resourceId;
	}

	public String getResourceId()
	{
		return m_resourceId;
	}

	public Date getLastReadDate()
	{
		return m_lastReadDate;
	}

	public void setLastReadDate(Date m_lastReadDate)
	{
		this.m_lastReadDate = m_lastReadDate;
	}

	public boolean addProgressRange(Range<Integer> integerRangeToAdd)
	{
		// setCompletedRanges must run first, since the set starts null. Ranges added here do not
		// update the percentage list, which only setCompletedRanges rebuilds.
		return m_completedRanges.add(integerRangeToAdd);
	}

	public IndexedRangeSet getCompletedRanges()
	{
		return m_completedRanges;
	}

	public void setCompletedRanges(IndexedRangeSet ranges)
	{
		m_completedRanges = ranges;

		// Rebuilt from scratch, with one percentage range per completed range in the set's
		// iteration order.
		m_percentageRanges = Lists.newArrayList();
		Iterator<Range<Integer>> iterator = ranges.getRanges().iterator();
		while (iterator.hasNext())
		{
			Range<Integer> nextRange = iterator.next();
			m_percentageRanges.add(ReadingProgressPercentRange.createPercentageRange(nextRange));
		}
	}

	public List<Range<Float>> getPercentageRanges()
	{
		return m_percentageRanges;
	}

	public String getRangeJsonString()
	{
		List<ReadingProgressNormalizedRangeDto> dtoList = Lists.newArrayList();
		for (Range<Integer> range : m_completedRanges.getRanges())
		{
			if(!range.isEmpty())
				dtoList.add(new ReadingProgressPercentRange(range).toRangeDto());
		}

		return JsonUtility.toJson(dtoList);
	}
}
