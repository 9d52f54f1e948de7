package com.solvolio.digitallibrary;

import android.util.Log;

import com.google.common.base.Objects;
import com.solvolio.utility.HashCodeUtility;
import com.solvolio.utility.WorkState;

/**
 * A span between two positions in the same resource, always held with start no later than end.
 */
public abstract class ResourceTextRange implements Comparable<ResourceTextRange>
{
	/**
	 * Constructs a range with respect to a specified resource.
	 * The range is simply specified by the (possibly virtual) text positions which it spans.
	 * If end comes before start, the two are swapped.
	 * <param name="start">The text position at which the range begins.</param>
	 * <param name="end">The text position at which the range ends.</param>
	 */
	/*package*/ ResourceTextRange(ResourcePosition start, ResourcePosition end)
	{
		if (start == null)
			throw new IllegalArgumentException("start must not be null");
		if (end == null)
			throw new IllegalArgumentException("end must not be null");
		Resource resource = start.getResource();
		if (resource == null)
			throw new IllegalArgumentException("resource must not be null");
		if (!resource.equals(end.getResource()))
			throw new IllegalArgumentException("start and end resources must match");

		// A reversed pair is swapped and logged, not rejected, so getStart is never after getEnd.
		int cmp = end.compareTo(start);
		if (cmp < 0)
		{
			Log.w(TAG, "end must not be before start. start=" + start + " end=" + end);
			m_start = end;
			m_end = start;
		}
		else
		{
			m_start = start;
			m_end = end;
		}
	}

	public Resource getResource()
	{
		return m_start.getResource();
	}

	/**
	 * Gets the starting point of the range.
	 * <remarks>The returned start position may be a virtual position.
	 * </remarks>
	 */
	public ResourcePosition getStart()
	{
		return m_start;
	}

	/**
	 * Gets the ending point of the range.
	 * <remarks>The returned end position may be a virtual position.
	 * </remarks>
	 */
	public ResourcePosition getEnd()
	{
		return m_end;
	}

	/**
	 * Gets the offset of the beginning of the range within the indexed text of the resource.
	 */
	public int getIndexedOffset() throws ResourcePositionLoadException
	{
		return getStart().getIndexedOffset();
	}

	/**
	 * Gets the length of the indexed text of the range.
	 */
	public int getIndexedLength() throws ResourcePositionLoadException
	{
		// Not negative when indexed offsets follow position order, because start is at or before
		// end.
		return getEnd().getIndexedOffset() - getStart().getIndexedOffset();
	}

	/**
	 * Gets whether the range is empty (its start and end locations are the same).
	 */
	public boolean isEmpty()
	{
		return getStart().equals(getEnd());
	}

	/**
	 * Compares this instance to another by its start, then by its end when the starts compare alike.
	 * <returns>Zero if the starts and ends compare alike; otherwise the first non-zero comparison.</returns>
	 */
	@Override public int compareTo(ResourceTextRange other)
	{
		if (other == null)
			return 1;

		// Starts are compared first; ends only decide between ranges with the same start.
		int cmp = getStart().compareTo(other.getStart());
		if (cmp != 0)
			return cmp;
		return getEnd().compareTo(other.getEnd());
	}

	/**
	 * Determines whether this object is equal to another.
	 * <returns>true if the objects are equal, false otherwise.</returns>
	 */
	@Override public boolean equals(Object other)
	{
		if (this == other)
			return true;
		if (!(other instanceof ResourceTextRange))
			return false;

		ResourceTextRange otherRange = (ResourceTextRange)other;
		return Objects.equal(getStart(), otherRange.getStart()) &&
				Objects.equal(getEnd(), otherRange.getEnd());
	}

	@Override public int hashCode()
	{
		return HashCodeUtility.combineHashCodes(getStart().hashCode(), getEnd().hashCode());
	}

	/**
	 * Determines whether this range contains a specified position.
	 * <param name="position">The position to test.</param>
	 * <returns>true if the range contains the position.</returns>
	 */
	public boolean contains(ResourcePosition position)
	{
		// Both ends are inclusive, so a position equal to the start or to the end is contained.
		return getStart().compareTo(position) <= 0 && getEnd().compareTo(position) >= 0;
	}

	/**
	 * Determines whether two ranges intersect at all.
	 */
	public boolean intersect(Object obj)
	{
		if (this == obj)
			return true;
		if (!(obj instanceof ResourceTextRange))
			return false;

		ResourceTextRange other = (ResourceTextRange)obj;
		// Ranges that start at the same place always intersect, even when they are empty. Ranges
		// that only touch do not intersect: the tests are strict.
		int comparisonResult = getStart().compareTo(other.getStart());
		if (comparisonResult == 0)
		{
			return true;
		}
		else if (comparisonResult < 0)
		{
			return getEnd().compareTo(other.getStart()) > 0;
		}
		else if (comparisonResult > 0)
		{
			// This branch sits after the other start, so it needs to begin before the other range
			// ends.
			return getStart().compareTo(other.getEnd()) < 0;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Gets a rich text representation of the range.
	 *
	 * <param name="workState">The work state of the operation.</param>
	 */
	public abstract String getRichTextContent(WorkState workState);

	/**
	 * Saves the text range to a string.
	 * This is intended only for simple and highly transient storage, as it is fragile with respect to
	 * changes in text formatting, moved resources, etc.
	 */
	public String saveToString()
	{
		// Saving is delegated to the resource, which holds the format of the string.
		return getResource().saveTextRangeToString(this);
	}

	private final ResourcePosition m_start;
	private final ResourcePosition m_end;
	private static final String TAG = "ResourceTextRange";


}
