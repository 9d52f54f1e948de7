/*
 * Holds one revision of a presentation as an immutable value: its id, revision number, title,
 * group name and id, and start time. equals compares every field, with null strings and a null
 * start time allowed. hashCode feeds the same six fields to HashCodeUtility, so the two agree on
 * what counts as the same revision.
 */
package com.solvolio.commonlogos.signals;

import com.google.common.base.Objects;
import com.solvolio.utility.HashCodeUtility;

import java.util.Date;

/**
 * One revision of a presentation; equal when every field is equal.
 */
public final class PresentationInfo
{
    private final String m_id;
    private final int m_revision;
    private final String m_title;
    private final String m_groupName;
    private final long m_groupId;
    /**
     * Held and returned as the same Date object, not a copy. It may be null, which
     * PresentationsDatabaseHelper stores as a null StartTime.
     */
    private final Date m_startTime;

    public PresentationInfo(String id, int revision, String title, String groupName, long groupId, Date startTime)
    {
        m_id = id;
        m_revision = revision;
        m_title = title;
        m_groupName = groupName;
        m_groupId = groupId;
        m_startTime = startTime;
    }

    public String getId()
    {
        return m_id;
    }

    public int getRevision()
    {
        return m_revision;
    }

    public String getTitle()
    {
        return m_title;
    }

    public String getGroupName()
    {
        return m_groupName;
    }

    public long getGroupId()
    {
        return m_groupId;
    }

    public Date getStartTime()
    {
        return m_startTime;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof PresentationInfo))
            return false;
        PresentationInfo other = (PresentationInfo) obj;
        return Objects.equal(m_id, other.m_id)
                && m_revision == other.m_revision
                && Objects.equal(m_title, other.m_title)
                && Objects.equal(m_groupName, other.m_groupName)
                && m_groupId == other.m_groupId
                && Objects.equal(m_startTime, other.m_startTime);
    }

    @Override
    public int hashCode()
    {
        // The revision goes in as its int value, which is its own hash; every other field goes
        // through getHashCode.
        return HashCodeUtility.combineHashCodes(HashCodeUtility.getHashCode(m_id), m_revision,
                HashCodeUtility.getHashCode(m_title), HashCodeUtility.getHashCode(m_groupName),
                HashCodeUtility.getHashCode(m_groupId), HashCodeUtility.getHashCode(m_startTime));
    }

    @Override
    public String toString()
    {
        return m_title + " (" + m_id + ", revision " + m_revision + ", " + m_groupName + ")";
    }
}
