package com.solvolio.commonlogos.communitynotes;

import com.google.common.base.Objects;
import com.solvolio.utility.HashCodeUtility;

/**
 * An abstraction of a community note holding its resource ID and whether the current account
 * has a note.
 */
public abstract class CommunityNoteInfo {
    /**
     * Gets the resource ID of the resource on which this community note exists.
     */
    public String getResourceId() {
        return m_resourceId;
    }

    /**
     * Gets a value indicating whether the current account has a community note on this resource
     * location.
     */
    public boolean getCurrentAccountHasNote() {
        return m_currentAccountHasNote;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CommunityNoteInfo)) {
            return false;
        }
        CommunityNoteInfo otherInfo = (CommunityNoteInfo)other;
        // Equality and hashing use only the resource ID and the current-account flag, so
        // subclasses with extra state still compare by these two.
        return Objects.equal(m_resourceId, otherInfo.m_resourceId) &&
                Objects.equal(m_currentAccountHasNote, otherInfo.m_currentAccountHasNote);
    }

    @Override
    public int hashCode() {
        return HashCodeUtility.combineHashCodes(
                HashCodeUtility.getHashCode(m_resourceId),
                HashCodeUtility.getHashCode(m_currentAccountHasNote)
        );
    }

    @Override
    public String toString() {
        return "resourceId=" + m_resourceId + ", " +
                "currentAccountHasNote=" + m_currentAccountHasNote;
    }

    private final String m_resourceId;
    private final boolean m_currentAccountHasNote;

    /**
     * Protected so that only subclasses can build instances.
     */
    protected CommunityNoteInfo(String resourceId, boolean currentAccountHasNote) {
        m_resourceId = resourceId;
        m_currentAccountHasNote = currentAccountHasNote;
    }
}
