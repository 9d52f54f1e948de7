/*
 * Community note info tied to a specific offset within a resource. The offset is added to the base
 * class's equality, hash code and string form.
 */
package com.solvolio.commonlogos;

import com.google.common.base.Objects;
import com.solvolio.commonlogos.communitynotes.CommunityNoteInfo;
import com.solvolio.utility.HashCodeUtility;

public final class TextRangeCommunityNoteInfo extends CommunityNoteInfo
{
	private final int m_resourceOffset;

	public TextRangeCommunityNoteInfo(String resourceId, int resourceOffset, boolean currentAccountHasNote)
	{
		super(resourceId, currentAccountHasNote);
		m_resourceOffset = resourceOffset;
	}

	public int getResourceOffset()
	{
		return m_resourceOffset;
	}

	/*
	 * @see com.solvolio.commonlogos.communitynotes.CommunityNoteInfo#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object object)
	{
		// The subclass type check comes first, so a plain CommunityNoteInfo never equals this type
		// even when the base fields match.
		if (!(object instanceof TextRangeCommunityNoteInfo))
			return false;

		if (!super.equals(object))
			return false;

		return Objects.equal(m_resourceOffset, ((TextRangeCommunityNoteInfo)object).m_resourceOffset);
	}

	/*
	 * @see com.solvolio.commonlogos.communitynotes.CommunityNoteInfo#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Combines the base hash with the offset's hash, so equal objects hash alike.
		return HashCodeUtility.combineHashCodes(super.hashCode(), HashCodeUtility.getHashCode(m_resourceOffset));
	}

	@Override
	public String toString()
	{
		return super.toString() + ", resourceOffset=" + m_resourceOffset;
	}
}
