/*
 * A sync item for one reading plan under the service name "ReadingPlans". It carries a title, a
 * flag for a user-edited title, a group id, a schedule and settings. Validation requires the item
 * id to parse as a UUID and requires settings that are present and valid. cloneCore clones the
 * schedule and settings, and isEquivalentToCore compares all five fields. Two static helpers
 * convert between the string id and a UUID.
 */
package com.solvolio.documents.contracts.readingplan;

import com.google.common.base.Objects;
import com.solvolio.sync.SyncItem;
import com.solvolio.sync.SyncItemException;
import com.solvolio.utility.Equivalence;
import com.solvolio.utility.KeepForProguard;

import java.util.UUID;

@KeepForProguard
@SuppressWarnings("unused")
public final class ReadingPlanSyncItem extends SyncItem {
    public static final String SERVICE_NAME = "ReadingPlans";

    /**
     * Parses the sync id with UUID.fromString and rethrows a parse failure as SyncItemException,
     * so callers deal with one exception type. For example, "not-a-guid" fails, while a hyphenated
     * 36-character UUID string parses.
     */
    public static UUID convertIdToGuid(String id) throws SyncItemException {
        try{
            return UUID.fromString(id);
        } catch (IllegalArgumentException e) {
            throw new SyncItemException("Sync ID must be a GUID in the default format.", e);
        }
    }

    /**
     * Returns the lowercase hyphenated form that UUID.toString produces, which convertIdToGuid can
     * parse back.
     */
    public static String convertGuidToId(UUID id) {
        return id.toString();
    }

    /**
     * Returns false unless otherItem is a ReadingPlanSyncItem. Schedule and settings are compared
     * through Equivalence.areEquivalent; the title, flag and group id are compared by value.
     */
    @Override
    protected boolean isEquivalentToCore(SyncItem otherItem) {
        ReadingPlanSyncItem item = (otherItem instanceof ReadingPlanSyncItem) ? (ReadingPlanSyncItem) otherItem : null;
        return item != null &&
                Objects.equal(item.m_title, this.m_title) &&
                item.m_hasUserEditedTitle == this.m_hasUserEditedTitle &&
                Objects.equal(item.m_groupId, this.m_groupId) &&
                Equivalence.areEquivalent(item.m_schedule, this.m_schedule) &&
                Equivalence.areEquivalent(item.m_settings, this.m_settings);
    }

    @Override
    protected SyncItem cloneCore() {
        return new ReadingPlanSyncItem(this);
    }

    /**
     * The id check runs first, so a bad id is reported before missing settings. The returned UUID
     * is discarded, because only the parse matters.
     */
    @Override
    protected void validateCore() throws SyncItemException {
        ReadingPlanSyncItem.convertIdToGuid(this.getId());
        if (this.m_settings == null) {
            throw new SyncItemException("Reading plan is missing its settings.");
        }
        this.m_settings.validate();
    }

    public ReadingPlanSyncItem() {
    }

    /**
     * Schedule and settings are cloned rather than shared, and a null value stays null.
     * Settings.clone is itself shallow, so its nested range, frequency and timeframe are still
     * shared.
     */
    private ReadingPlanSyncItem(ReadingPlanSyncItem other) {
        super(other);
        this.m_title = other.m_title;
        this.m_hasUserEditedTitle = other.m_hasUserEditedTitle;
        this.m_groupId = other.m_groupId;
        this.m_schedule = (other.m_schedule != null) ? other.m_schedule.clone() : null;
        this.m_settings = (other.m_settings != null) ? other.m_settings.clone() : null;
    }

    /**
     * Stores settings and schedule as given, without copying or validating them.
     */
    public ReadingPlanSyncItem(String id, boolean isTombstone, Long revision, String lastModifiedDate, String title, boolean hasUserEditedTitle, String groupId, ReadingPlanSettings settings, ReadingPlanScheduleFromSync schedule) {
        super(id, isTombstone, revision, lastModifiedDate);
        this.m_title = title;
        this.m_hasUserEditedTitle = hasUserEditedTitle;
        this.m_groupId = groupId;
        this.m_settings = settings;
        this.m_schedule = schedule;
    }

    public String getTitle() {
        return this.m_title;
    }

    public void setTitle(String title) {
        this.m_title = title;
    }

    public boolean isHasUserEditedTitle() {
        return this.m_hasUserEditedTitle;
    }

    public void setHasUserEditedTitle(boolean hasUserEditedTitle) {
        this.m_hasUserEditedTitle = hasUserEditedTitle;
    }

    public String getGroupId() {
        return this.m_groupId;
    }

    public void setGroupId(String groupId) {
        this.m_groupId = groupId;
    }

    public ReadingPlanSettings getSettings() {
        return this.m_settings;
    }

    public void setSettings(ReadingPlanSettings settings) {
        this.m_settings = settings;
    }

    public ReadingPlanScheduleFromSync getSchedule() {
        return this.m_schedule;
    }

    public void setSchedule(ReadingPlanScheduleFromSync schedule) {
        this.m_schedule = schedule;
    }

    private String m_title;
    private boolean m_hasUserEditedTitle;
    private String m_groupId;
    private ReadingPlanScheduleFromSync m_schedule;
    private ReadingPlanSettings m_settings;
}
