/*
 * Pairs a group's fixed id, name and raw location text with two mutable statistics.
 */
package com.solvolio.commonlogos.signals;

import java.util.Date;

/**
 * A Proclaim group as the group list shows it; the count and last date are filled in from the
 * presentation history after construction.
 */
public final class GroupInfo
{
    public final String groupId;
    public final String name;
    public final String rawLocation;
    /**
     * These start at 0 and null until set. They are plain public fields with no locking.
     */
    public int presentationCount;
    public Date lastPresentationDate;

    public GroupInfo(String groupId, String name, String rawLocation)
    {
        this.groupId = groupId;
        this.name = name;
        this.rawLocation = rawLocation;
    }
}
