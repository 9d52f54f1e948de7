/*
 * Holds one worksheet's persisted state for Jackson: the id, splitter position and ordered section
 * list are read from and written to JSON, while the pending flag is kept only in memory because
 * its accessors carry @JsonIgnore. The constructor rejects a null id or section list, so the other
 * methods use both without checks. getIsEverySectionPending reads each section's own pending flag,
 * which is separate from this worksheet's flag.
 */
package com.solvolio.workspace.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.solvolio.utility.KeepForProguard;

import java.util.List;

/**
 * Persisted model of a worksheet.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@KeepForProguard
public class Worksheet
{
    private final String m_id;
    private float m_splitterPosition;
    private final List<WorksheetSection> m_sections;
    /**
     * In-memory only; it is false on each newly constructed instance because the constructor never
     * sets it.
     */
    private boolean m_isPending;

    @JsonCreator
    public Worksheet(@JsonProperty("id") String id, @JsonProperty("splitterPosition") float splitterPosition,
                     @JsonProperty("sections") List<WorksheetSection> sections)
    {
        m_id = Preconditions.checkNotNull(id);
        m_splitterPosition = splitterPosition;
        // The caller's list is stored as given, and getSections returns this same list, so edits
        // through either reference change what is serialized.
        m_sections = Preconditions.checkNotNull(sections);
    }

    public String getId()
    {
        return m_id;
    }

    public float getSplitterPosition()
    {
        return m_splitterPosition;
    }

    public void setSplitterPosition(float splitterPosition)
    {
        m_splitterPosition = splitterPosition;
    }

    public List<WorksheetSection> getSections()
    {
        return m_sections;
    }

    @JsonIgnore
    public boolean getIsPending()
    {
        return m_isPending;
    }

    @JsonIgnore
    public void setIsPending(boolean isPending)
    {
        m_isPending = isPending;
    }

    /**
     * Returns true only if all sections on this worksheet are pending.
     */
    @JsonIgnore
    public boolean getIsEverySectionPending()
    {
        // An empty section list never enters the loop, so a worksheet with no sections reports
        // true.
        for (int i = 0; i < m_sections.size(); i++)
            if (!m_sections.get(i).getIsPending())
                return false;

        return true;
    }
}
