/*
 * Holds one reading plan's editable settings, its schedule from sync and its per-session info, and
 * loads and saves them through the reading plan manager from CommonLogosServices. loadCore fetches
 * a sync item and status pair; with a sync item, loadDocument fills the fields through
 * loadFromSettings or marks the plan custom, then attaches the schedule via setSchedule. Without a
 * sync item it seeds the preferred Bible resource and a default title. The editing setters record
 * range, frequency and timeframe, and saveCore rebuilds a sync item from the fields in
 * getSettingsToSave. shiftUnreadReadingsToDate rewrites dates in both the session list and the
 * sync schedule, so setSchedule must have run first.
 */
package com.solvolio.documents.contracts.readingplan;

import android.util.Log;
import android.util.Pair;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.documents.DocumentBase;
import com.solvolio.commonlogos.documents.DocumentKind;
import com.solvolio.commonlogos.documents.DocumentKindManager;
import com.solvolio.commonlogos.documents.IDocumentInfo;
import com.solvolio.datatypes.IDataTypeManager;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.utility.DateUtility;
import com.solvolio.utility.android.ApplicationUtility;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;

public final class ReadingPlanDocument extends DocumentBase implements IReadingPlanDocument
{
    /**
     * Sentinel day: isScheduled reports false for a null start or for any start on or before this
     * day.
     */
    public final static Date UNSCHEDULED_START_DATE = DateUtility.parseDay("1900-01-01");

    /**
     * Single shared kind instance, handed out by getDocumentKind.
     */
    private final static DocumentKind READING_PLAN_DOCUMENT_KIND = new ReadingPlanDocumentKind();

    /**
     * Set to true by setRange, setFrequencyMode and setTimeframeMode, and after a stored plan is
     * loaded in loadCore.
     */
    private boolean m_isUserModified;

    // -- Option metadata values -- //
    private boolean m_hasUserEditedTitle;

    // -- Sync values -- //
    private String m_groupId;
    /**
     * Saved as is by saveCore; shiftUnreadReadingsToDate writes new session dates into it and
     * needs it non-null.
     */
    private ReadingPlanScheduleFromSync m_schedule;

    // -- Settings values -- //
    private String m_resourceId;
    /**
     * Starts true, so a new plan covers the whole resource until setRange says otherwise;
     * getSettingsToSave writes a range object only when this is false.
     */
    private boolean m_isEntireResource = true;

    private boolean m_isRangeUserDefined;
    private String m_prebuiltCustomName;
    /**
     * Outer list holds sub-ranges, each a list of references; on save each reference becomes a
     * string via saveToString.
     */
    private List<List<IDataTypeReference>> m_specificRange;
    private String m_rangeTitle;

    private ReadingPlanFrequencyMode m_frequencyMode;
    private ReadingPlanFrequencyDays m_days;

    /**
     * Null means no start date; getSettingsToSave then writes a null start date.
     */
    private Date m_startDate;

    /**
     * Only Weeks, Sessions and Verses carry a number, kept in the three count fields below; the
     * end date is stored for every mode.
     */
    private ReadingPlanTimeframeMode m_timeframeMode = ReadingPlanTimeframeMode.OneYear;
    private int m_weeks;
    private int m_sessions;
    private int m_verses;
    private Date m_endDate;

    // -- State values -- //
    // If true, a new document is being edited (no sync data was loaded for it).
    private boolean m_isNew = true;

    // If true, this is based on a custom reading plan that has a schedule but no settings.
    private boolean m_isCustomPlan;

    // The sessions of the schedule, if one has been set.
    private List<SessionInfo> m_sessionInfos;

    // The ID of the schedule, if one has been set.
    private String m_scheduleId;

    // This is the ID of this document.
    private String m_documentId;

    // Resource ID loaded from the reading plan status.
    private String m_overrideResourceId;

    /**
     * Caches the document ID, which getReadingPlanId returns and which keys the manager's session
     * lookups.
     */
    public ReadingPlanDocument(IDocumentInfo documentInfo)
    {
        super(documentInfo);
        m_documentId = m_documentInfo.getDocumentId();
    }

    public static DocumentKind getDocumentKind()
    {
        return READING_PLAN_DOCUMENT_KIND;
    }

    @Override
    public List<SessionInfo> getSessionInfos()
    {
        return m_sessionInfos;
    }

    public String getScheduleId()
    {
        return m_scheduleId;
    }

    public void setHasUserEditedTitle(boolean hasUserEditedTitle)
    {
        m_hasUserEditedTitle = hasUserEditedTitle;
    }

    public void setResourceId(String bibleResourceId)
    {
        m_resourceId = bibleResourceId;
    }

    /**
     * Asks the catalog for the resource's abbreviated titles; with no info it returns the generic
     * default title, otherwise it formats the one-year title with the best abbreviated title,
     * whatever the current timeframe mode.
     */
    public String getDefaultBaseTitle()
    {
        IResourceInfo resourceInfo =
                LogosServices.getLibraryCatalog().getResourceInfo(getResourceId(),
                    new ResourceFieldSet(ResourceField.ABBREVIATED_TITLE,
                        ResourceField.CUSTOM_ABBREVIATED_TITLE));
        if (resourceInfo == null)
        {
            return ApplicationUtility.getApplicationContext().getString(
                    R.string.reading_plan_default_title);
        }

        return ApplicationUtility.getApplicationContext().getString(
                R.string.reading_plan_one_year_title, IResourceInfoUtility.getBestAbbreviatedTitle(resourceInfo));
    }

    public String getPrebuildCustomName()
    {
        return m_prebuiltCustomName;
    }

    @Override
    public String getResourceId()
    {
        return m_resourceId;
    }

    public Date getStartDate()
    {
        return m_startDate;
    }

    @Override
    public boolean isScheduled()
    {
        // Compares epoch milliseconds, so the start must fall strictly after the sentinel; a start
        // of 1900-01-01 itself counts as unscheduled.
        return (m_startDate != null && m_startDate.getTime() > UNSCHEDULED_START_DATE.getTime());
    }

    public String getGroupId()
    {
        return m_groupId;
    }

    @Override
    public String getReadingPlanId()
    {
        return m_documentId;
    }

    @Override
    public String getReadingPlanTitle()
    {
        return getTitle();
    }

    public String getOverrideResourceId()
    {
        return m_overrideResourceId;
    }

    public void setStartDate(Date startDate)
    {
        m_startDate = startDate;
    }

    public String getRangeTitle()
    {
        return m_rangeTitle;
    }

    /**
     * A null range with isEntireResource true means the whole resource; every call marks the
     * document user-modified.
     */
    public void setRange(boolean isEntireResource, List<List<IDataTypeReference>> range, String rangeTitle,
        boolean isUserDefined, String prebuiltCustomName)
    {
        m_isEntireResource = isEntireResource;
        m_specificRange = range;
        m_rangeTitle = rangeTitle;
        m_isRangeUserDefined = isUserDefined;
        m_prebuiltCustomName = prebuiltCustomName;
        m_isUserModified = true;
    }

    public void setFrequencyMode(ReadingPlanFrequencyMode frequencyMode,
        ReadingPlanFrequencyDays days)
    {
        m_frequencyMode = frequencyMode;
        m_days = days;
        m_isUserModified = true;
    }

    public ReadingPlanTimeframeMode getTimeframeMode()
    {
        return m_timeframeMode;
    }

    public int getWeeks()
    {
        return m_weeks;
    }

    public int getSessions()
    {
        return m_sessions;
    }

    public int getVerses()
    {
        return m_verses;
    }

    public Date getEndDate()
    {
        return m_endDate;
    }

    public void setTimeframeMode(ReadingPlanTimeframeMode timeframeMode,
        Integer periodQuantity, Date endDate)
    {
        m_timeframeMode = timeframeMode;
        // A null quantity keeps the stored counts, and a quantity for a mode without a case, such
        // as OneYear, is dropped; the mode and end date are replaced either way. Example: (Weeks,
        // 12, null) sets m_weeks to 12, leaves the session and verse counts, and clears the end
        // date.
        if (periodQuantity != null)
        {
            switch (timeframeMode)
            {
            case Weeks:
                m_weeks = periodQuantity;
                break;
            case Sessions:
                m_sessions = periodQuantity;
                break;
            case Verses:
                m_verses = periodQuantity;
                break;
            }
        }
        m_endDate = endDate;
        m_isUserModified = true;
    }

    public void setSchedule(ReadingPlanScheduleFromSync schedule,
        List<SessionInfo> sessions)
    {
        // The schedule must be non-null; the manager fills titles and references into the given
        // list from schedule.sessions, and that same list object becomes m_sessionInfos, so later
        // date shifts change it too.
        m_scheduleId = schedule.id;
        m_schedule = schedule;

        CommonLogosServices.getReadingPlanManager()
            .loadSessionTitlesAndReferences(schedule.sessions, sessions);
        m_sessionInfos = sessions;
    }

    // Reassigns every unread session to the next available plan day, starting at the given date.
    public void shiftUnreadReadingsToDate(Date scheduledDate)
    {
        Set<Integer> readSessions =
                CommonLogosServices.getReadingPlanManager().getReadSessions(m_documentId);
        // With no session read yet, the plan's start moves to the target day, cut to a whole day
        // by the round trip through the day string; once any session is read the start date stays.
        if (readSessions == null || readSessions.size() == 0)
            m_startDate = DateUtility.parseDay(DateUtility.toDayString(scheduledDate));

        // Days of sessions already read are blocked, so no unread session lands on the same day as
        // a read one.
        Set<String> unavailableDates = Sets.newHashSet();
        if (readSessions != null)
        {
            for (Integer index : readSessions)
            {
                // Read indices are used as positions in m_sessionInfos, so each must be in range
                // of that list.
                SessionInfo info = m_sessionInfos.get(index);
                String date = info.date;
                if (date != null)
                    unavailableDates.add(date);
                else
                    Log.w("ReadingPlanDocument", "No date in session: " + info + " - " + m_documentInfo);
            }
        }

        Calendar calendar = Calendar.getInstance();
        String currentDateString = DateUtility.toDayString(scheduledDate);
        // Work from the start of scheduledDate's day; DAY_OF_WEEK gives 1 for Sunday up to 7 for
        // Saturday, the form isDayOfWeekOnPlan expects.
        Date currentDate = DateUtility.parseDay(currentDateString);
        calendar.setTime(currentDate);
        int currentDayGregorianIndex = calendar.get(Calendar.DAY_OF_WEEK);

        // Bound 3,560 days past the start: the skip loop stops there, so a plan with no usable
        // days ends instead of looping forever, and sessions left after the bound go on
        // consecutive days without the plan-day check.
        calendar.add(Calendar.DATE, 10 * 356);
        final Date endDate = calendar.getTime();

        // Rewind to the start day after the bound has been computed.
        calendar.setTime(currentDate);

        int i = 0;
        // Indexes by the sync schedule's size but writes to both lists at the same index, so
        // m_sessionInfos must be at least as long.
        while (i < m_schedule.sessions.size())
        {
            // Read sessions keep their dates.
            if (readSessions != null && readSessions.contains(i))
            {
                i++;
                continue;
            }

            // Skip days off the plan or taken by a read session. Example: EveryWeekday starting on
            // a Saturday with nothing read skips Saturday (7) and Sunday (1), so the first session
            // gets Monday and the next Tuesday.
            while ((!isDayOfWeekOnPlan(currentDayGregorianIndex) || unavailableDates.contains(currentDateString))
                    && currentDate.before(endDate))
            {
                calendar.add(Calendar.DATE, 1);
                currentDate = calendar.getTime();
                currentDateString = DateUtility.toDayString(currentDate);
                currentDayGregorianIndex = calendar.get(Calendar.DAY_OF_WEEK);
            }

            // Both lists get the same date so the saved sync item and the shown sessions agree.
            m_sessionInfos.get(i).date = currentDateString;
            m_schedule.sessions.get(i).date = currentDateString;

            // Step past the day just used so each unread session gets its own day.
            calendar.add(Calendar.DATE, 1);
            currentDate = calendar.getTime();
            currentDateString = DateUtility.toDayString(currentDate);
            currentDayGregorianIndex = calendar.get(Calendar.DAY_OF_WEEK);

            i++;
        }
    }

    @Override
    protected void loadCore()
    {
        // Load the document explicitly from the Reading Plan manager.
        String id = m_documentInfo.getDocumentId();
        // The manager returns the plan and its status as a pair; either half may be null.
        Pair<ReadingPlanSyncItem, ReadingPlanStatusSyncItem> pair =
                CommonLogosServices.getReadingPlanManager().loadDocument(id);
        ReadingPlanSyncItem syncItem = pair.first;
        ReadingPlanStatusSyncItem statusSyncItem = pair.second;

        // A stored plan: load its fields, take the status if present, and mark it as no longer
        // new.
        if (syncItem != null)
        {
            loadDocument(syncItem);
            if (statusSyncItem != null)
            {
                loadStatus(statusSyncItem);
            }
            m_isNew = false;
            m_isUserModified = true;
        }
        else
        {
            // Fill in a default resource ID.
            setResourceId(LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
                    .getPreferredBibleResourceId());

            // Fill in a custom default title
            setTitle(getDefaultBaseTitle());
        }
    }

    @Override
    protected void saveCore()
    {
        // A fresh sync item is built on each save; its modified date is the current time as an ISO
        // 8601 string, and the session infos are handed to the manager with it.
        ReadingPlanSyncItem syncItem = new ReadingPlanSyncItem();

        syncItem.setId(m_documentInfo.getDocumentId());
        syncItem.setTitle(m_title);

        syncItem.setHasUserEditedTitle(m_hasUserEditedTitle);
        syncItem.setGroupId(m_groupId);
        syncItem.setSettings(getSettingsToSave());
        syncItem.setSchedule(m_schedule);

        syncItem.setModifiedDate(DateUtility.toIso8601(new Date(), false));

        // Save the document directly to the Reading Plan manager.
        CommonLogosServices.getReadingPlanManager().saveDocumentSyncItem(syncItem, m_sessionInfos);
    }

    private ReadingPlanSettings getSettingsToSave()
    {
        // Custom plans are saved without settings; loadDocument marks a plan custom when its
        // settings are null, so the round trip keeps it custom.
        if (m_isCustomPlan)
        {
            return null;
        }

        ReadingPlanSettings settings = new ReadingPlanSettings();

        settings.resourceId = m_resourceId;

        // A range object is written only for a partial range; a whole-resource plan has none,
        // which loadFromSettings reads back as whole resource.
        if (!m_isEntireResource)
        {
            settings.range = new ReadingPlanRange();
            settings.range.title = m_rangeTitle;

            // References are set when a specific range or a prebuilt name exists: with only a
            // prebuilt name they become an empty list, and with neither they stay unset.
            if (m_specificRange != null || m_prebuiltCustomName != null)
            {
                List<List<String>> stringReferences = Lists.newArrayList(); // to be the converted references
                if (m_specificRange != null)
                {
                    for (List<IDataTypeReference> subReference : m_specificRange)
                    {
                        List<String> subStringReference = Lists.newArrayList();
                        for (IDataTypeReference reference : subReference)
                        {
                            // loadFromSettings reverses this with tryLoadReference.
                            subStringReference.add(reference.saveToString());
                        }

                        stringReferences.add(subStringReference);
                    }
                }
                settings.range.references = stringReferences;
            }
            settings.range.isUserDefined = m_isRangeUserDefined;
            settings.range.prebuiltCustomName = m_prebuiltCustomName;
        }

        // Frequency is written on every save, even when the mode is null.
        ReadingPlanFrequency frequency = new ReadingPlanFrequency();
        settings.frequency = frequency;
        frequency.mode = m_frequencyMode;
        frequency.setDays(m_days);

        settings.startDate = m_startDate != null ?
            DateUtility.toDayString(m_startDate) : null;

        ReadingPlanTimeframe timeframe = new ReadingPlanTimeframe();
        settings.timeframe = timeframe;
        timeframe.mode = m_timeframeMode;
        // Only Weeks, Verses and Sessions give a number; OneYear and any other mode give null.
        // Example: Weeks with m_weeks 12 saves 12.
        timeframe.number = m_timeframeMode == ReadingPlanTimeframeMode.Weeks ? Integer.valueOf(m_weeks) :
            m_timeframeMode == ReadingPlanTimeframeMode.Verses ? Integer.valueOf(m_verses) :
                m_timeframeMode == ReadingPlanTimeframeMode.Sessions ? Integer.valueOf(m_sessions) : null;
        settings.timeframe.date =
            (m_endDate != null) ? DateUtility.toDayString(m_endDate) : null;

        return settings;
    }

    private void loadDocument(ReadingPlanSyncItem syncItem)
    {
        // The sync item must belong to this document, or checkArgument throws
        // IllegalArgumentException.
        Preconditions.checkArgument(syncItem.getId().equals(m_documentInfo.getDocumentId()));
        m_title = syncItem.getTitle();

        m_hasUserEditedTitle = syncItem.isHasUserEditedTitle();
        // With settings the plan is a regular one; without them it is a custom plan with only a
        // schedule, whose start date comes from the first session's date.
        if (syncItem.getSettings() != null)
        {
            loadFromSettings(syncItem.getSettings());
        }
        else
        {
            m_isCustomPlan = true;

            ReadingPlanScheduleFromSync scheduleFromSync = syncItem.getSchedule();
            if (scheduleFromSync != null)
            {
                List<ReadingPlanSessionFromSync> planSessionSyncItems = scheduleFromSync.sessions;
                if (planSessionSyncItems != null && planSessionSyncItems.size() != 0)
                {
                    m_startDate = DateUtility.parseDay(scheduleFromSync.sessions.get(0).date);
                }
            }
        }

        m_groupId = syncItem.getGroupId();

        // Session infos come from the manager by document ID; when it has none, setSchedule is
        // skipped and m_schedule and m_sessionInfos stay null.
        if (syncItem.getSchedule() != null)
        {
            List<SessionInfo> sessions =
                    CommonLogosServices.getReadingPlanManager().getSessions(m_documentId);
            if (sessions != null)
            {
                setSchedule(syncItem.getSchedule(), sessions);
            }
        }
    }

    /**
     * Goes through the public setters, so loading also sets m_isUserModified.
     */
    private void loadFromSettings(ReadingPlanSettings settings)
    {
        m_resourceId = settings == null ? null : settings.resourceId;

        List<List<IDataTypeReference>> range = null;
        // References that fail to load are dropped, so a sub-range may come back shorter or empty,
        // while the outer list keeps one entry per stored sub-range.
        if (settings.range != null && settings.range.references != null)
        {
            IDataTypeManager dataTypeManager =
                    LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext());
            range = Lists.newArrayList();
            for (List<String> subReference : settings.range.references)
            {
                List<IDataTypeReference> subRange = Lists.newArrayList();
                for (String reference : subReference)
                {
                    IDataTypeReference dataTypeReference = dataTypeManager.tryLoadReference(reference);
                    if (dataTypeReference != null)
                    {
                        subRange.add(dataTypeReference);
                    }
                }
                range.add(subRange);
            }
        }

        if (settings.range == null)
        {
            // If there is no range object present, this is an entire resource, non-custom reading plan
            setRange(true, range, null, false, null);
        }
        else
        {
            // Any range object, even one without references, marks the plan as a partial range.
            setRange(false, range, settings.range.title, settings.range.isUserDefined, settings.range.prebuiltCustomName);
        }

        // The settings' frequency is read without a null check, so it must be present.
        ReadingPlanFrequency readingPlanFrequency = settings.frequency;
        setFrequencyMode(readingPlanFrequency.mode, readingPlanFrequency.getDays());

        m_startDate = settings.startDate != null ?
            DateUtility.parseDay(settings.startDate) : null;

        // Without a timeframe the timeframe fields keep their current values, which on a freshly
        // built document are OneYear, zero counts and no end date.
        if (settings.timeframe == null)
        {
            return;
        }

        Date endDate = settings.timeframe.date != null ?
            DateUtility.parseDay(settings.timeframe.date) : null;

        setTimeframeMode(settings.timeframe.mode, settings.timeframe.number, endDate);
    }

    private void loadStatus(ReadingPlanStatusSyncItem statusSyncItem)
    {
        // The status supplies only the resource ID stored as the override.
        m_overrideResourceId = statusSyncItem.getResourceId();
    }

    private boolean isDayOfWeekOnPlan(int gregorianIndex)
    {
        // With no frequency mode, as in a custom plan, every day is on the plan.
        return m_frequencyMode == null
                || m_frequencyMode.isDayOfWeekOnPlan(gregorianIndex, m_days);
    }

    /**
     * Kind registered under the name "ReadingPlan"; its titles come from the app's string
     * resources and its manager from the reading plan manager.
     */
    private final static class ReadingPlanDocumentKind extends DocumentKind
    {
        public ReadingPlanDocumentKind()
        {
            super("ReadingPlan");
        }

        @Override
        public String getSingularTitle()
        {
            return ApplicationUtility.getApplicationContext().getString(R.string.reading_plan_document);
        }

        @Override
        public String getPluralTitle()
        {
            return ApplicationUtility.getApplicationContext().getString(R.string.reading_plan_documents);
        }

        @Override
        public String getTitleForNewDocument()
        {
            return ApplicationUtility.getApplicationContext().getString(R.string.reading_plan_new_reading_plan);
        }

        @Override
        public DocumentKindManager getDocumentKindManager()
        {
            return CommonLogosServices.getReadingPlanManager().getDocumentKindManager();
        }
    }
}
