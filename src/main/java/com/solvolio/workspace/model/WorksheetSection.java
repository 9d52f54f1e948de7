/*
 * Holds one section's persisted settings string and optional link set for Jackson, plus an
 * in-memory pending flag excluded from JSON. Both constructors guarantee an id: JSON without one,
 * and the settings-only constructor, get a fresh id from WorkspaceManager.createId. Settings must
 * be non-null at construction.
 */
package com.solvolio.workspace.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.solvolio.utility.KeepForProguard;

/**
 * Persisted model of a worksheet section.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@KeepForProguard
public class WorksheetSection
{
    private final String m_id;
    private String m_settings;
    /**
     * Not a constructor parameter, so it is null until setLinkSet is called, and NON_NULL
     * inclusion leaves it out of JSON while null.
     */
    private String m_linkSet;
    private boolean m_isPending;

    @JsonCreator
    public WorksheetSection(@JsonProperty("id") String id, @JsonProperty("settings") String settings)
    {
        // Lets JSON lacking an id still load, by generating a new id in place of a missing one.
        m_id = id == null ? WorkspaceManager.createId() : id;
        m_settings = Preconditions.checkNotNull(settings);
    }

    public WorksheetSection(String inSettings)
    {
        m_id = WorkspaceManager.createId();
        m_settings = Preconditions.checkNotNull(inSettings);
    }

    public String getId()
    {
        return m_id;
    }

    public String getSettings()
    {
        return m_settings;
    }

    public void setSettings(String settings)
    {
        // Unlike both constructors, this setter does not reject null.
        m_settings = settings;
    }

    public String getLinkSet()
    {
        return m_linkSet;
    }

    public void setLinkSet(String linkSet)
    {
        m_linkSet = linkSet;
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
}
