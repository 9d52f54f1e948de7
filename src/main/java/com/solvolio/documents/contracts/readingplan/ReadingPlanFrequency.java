/*
 * Jackson-mapped frequency of a reading plan: a mode plus an optional set of days. The days travel
 * in JSON only as the "days" string, a comma-separated list of lowercase day names built by
 * ReadingPlanFrequencyDays, while the object accessors are hidden from JSON. validate checks the
 * mode and days before sync.
 */
package com.solvolio.documents.contracts.readingplan;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Objects;
import com.solvolio.sync.SyncItemException;
import com.solvolio.utility.HasEquivalence;
import com.solvolio.utility.KeepForProguard;

@KeepForProguard
public final class ReadingPlanFrequency implements HasEquivalence<ReadingPlanFrequency>
{
    @JsonProperty("mode")
    public ReadingPlanFrequencyMode mode;

    private ReadingPlanFrequencyDays m_days; // days are required if mode is SpecificDay

    @JsonIgnore
    public ReadingPlanFrequencyDays getDays()
    {
        return m_days;
    }

    @JsonIgnore
    public void setDays(ReadingPlanFrequencyDays days)
    {
        m_days = days;
    }

    /**
     * Returns null both when no days object is set and when the set is empty, since getJsonString
     * gives null for an empty mask.
     */
    @JsonProperty("days")
    public String getDaysString()
    {
        if (m_days == null)
        {
            return null;
        }

        return m_days.getJsonString();
    }

    /**
     * A null or empty string yields an empty day set, not null.
     */
    @JsonProperty("days")
    public void setDaysString(String days)
    {
        m_days = ReadingPlanFrequencyDays.fromString(days);
    }

    @Override
    public boolean isEquivalentTo(ReadingPlanFrequency other)
    {
        // Days are compared by their string form, so a null set and an empty set count as equal.
        return mode.equals(other.mode)
            && Objects.equal(getDaysString(), other.getDaysString());
    }

    public void validate() throws SyncItemException
    {
        if (mode == null)
        {
            throw new SyncItemException("Mode cannot be null");
        }

        if (mode == ReadingPlanFrequencyMode.SpecificDay && m_days == null)
        {
            throw new SyncItemException("Days must be specified when using SpecificDay frequency mode.");
        }
    }
}
