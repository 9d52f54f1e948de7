/*
 * Persists a workspace: its id, title, selected worksheet index, ordered worksheets, last-access
 * timestamp and format version, all serialized through Jackson. Code building a new workspace uses
 * the five-argument constructor, which stamps CURRENT_VERSION, while JSON loading uses the
 * six-argument one, where a missing version property reads as 0. upgradeIfNecessary then rewrites
 * older section settings in place and returns true exactly when the stored version was below
 * CURRENT_VERSION.
 */
package com.solvolio.workspace.model;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.utility.KeepForProguard;
import com.solvolio.utility.ParametersDictionary;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Persisted model of a workspace.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@KeepForProguard
public class Workspace
{
    /**
     * Version given to newly built workspaces; upgradeIfNecessary has a branch only for version 0,
     * and that branch sets the version to the literal 1.
     */
    private static final int CURRENT_VERSION = 1;

    private final String m_id;
    private final String m_title;
    private int m_selectedIndex;
    private final List<Worksheet> m_worksheets;
    private String m_lastAccessed;
    private int m_version;

    public Workspace(String id, String title, int selectedIndex, List<Worksheet> worksheets, String lastAccessed)
    {
        this(id, title, selectedIndex, worksheets, lastAccessed, CURRENT_VERSION);
    }

    @JsonCreator
    public Workspace(@JsonProperty("id") String id, @JsonProperty("title") String title,
                     @JsonProperty("selectedIndex") int selectedIndex, @JsonProperty("worksheets") List<Worksheet> worksheets,
                     @JsonProperty("lastAccessed") String lastAccessed, @JsonProperty("version") int version)
    {
        m_id = Preconditions.checkNotNull(id);
        // Unlike id and worksheets, the title is not checked and may be null.
        m_title = title;
        m_selectedIndex = selectedIndex;
        m_worksheets = Preconditions.checkNotNull(worksheets);
        m_lastAccessed = lastAccessed;
        m_version = version;
    }

    public String getId()
    {
        return m_id;
    }

    public String getTitle()
    {
        return m_title;
    }

    public int getSelectedIndex()
    {
        return m_selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex)
    {
        m_selectedIndex = selectedIndex;
    }

    public List<Worksheet> getWorksheets()
    {
        return m_worksheets;
    }

    public int getVersion()
    {
        return m_version;
    }

    public void setVersion(int version)
    {
        m_version = version;
    }

    @SuppressLint("SimpleDateFormat")
    public void setLastAccessed()
    {
        // Produces a UTC timestamp to the second with a literal Z suffix; the formatter is local
        // to this call, so concurrent calls share no formatter state.
        DateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        gmtFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        m_lastAccessed = gmtFormat.format(new Date());
    }

    @SuppressLint("SimpleDateFormat")
    public String getLastAccessed()
    {
        // An empty stored string is reported as null, so callers handle both absent cases with one
        // null check.
        return m_lastAccessed == null || m_lastAccessed.isEmpty() ? null : m_lastAccessed;
    }

    public boolean upgradeIfNecessary()
    {
        // An equal or higher version, including one from newer data, is left untouched and
        // reported as unchanged.
        if (m_version >= CURRENT_VERSION)
            return false;

        // Upgrade from version #0: normalize resource ids and move NotesScreen to NotesScreenHistory
        if (m_version == 0)
        {
            for (Worksheet worksheet : getWorksheets())
            {
                for (WorksheetSection section : worksheet.getSections())
                {
                    // Each section's settings are parsed, edited and written back as a string,
                    // even when neither key is present.
                    ParametersDictionary settings = new ParametersDictionary(section.getSettings());
                    String id = settings.get("Id");
                    if (id != null)
                    {
                        settings.put("Id", CommonLogosServices.getLibraryCatalog().normalizeResourceId(id));
                    }
                    String notesScreen = settings.get("NotesScreen");
                    if (notesScreen != null)
                    {
                        // Moves the value: the old key is removed so only the new name remains.
                        settings.put("NotesScreenHistory", notesScreen);
                        settings.remove("NotesScreen");
                    }
                    section.setSettings(settings.toString());
                }
            }
            // Set only after every section is rewritten; an exception partway through leaves the
            // version at 0 while some sections are already changed.
            m_version = 1;
        }

        // A negative version skips the version 0 branch but still returns true, with m_version
        // left as it was.
        return true;
    }
}
