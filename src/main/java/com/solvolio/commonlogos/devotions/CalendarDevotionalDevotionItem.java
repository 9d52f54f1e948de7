/*
 * Holds one daily-devotional entry keyed by a resource id, together with the date on which it was
 * last completed. Every instance starts as a placeholder through the base constructor and becomes
 * a real item once convertFromPlaceholder receives resource info, which fills in the title and
 * source resource. The completed flag is never stored on its own; it is recomputed from the last
 * completed date, and only that date goes into the DTO. Equality is by item id alone, which lets
 * updateData and transferExistingDataFromRemovedItem treat two objects as copies of the same item
 * and copy the completion date between them.
 */
package com.solvolio.commonlogos.devotions;

import android.net.Uri;
import android.text.format.DateUtils;

import com.google.common.base.Preconditions;
import com.solvolio.commonlogos.ApplicationActivity;
import com.solvolio.commonlogos.LogosUriUtility;
import com.solvolio.commonlogos.app.MainActivity;
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments;
import com.solvolio.datatypes.DataTypeUtility;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.documents.contracts.readingplan.DevotionItemDto;
import com.solvolio.utility.DateUtility;
import com.solvolio.utility.StringUtility;

import java.util.Date;

/**
 * Represents a calendar devotional.
 */
public final class CalendarDevotionalDevotionItem extends DevotionItem
{
    private IResourceInfo m_sourceItem;
    private Date m_lastDayCompleted;

    /**
     * Creates a new instance for the given resource.
     */
    public CalendarDevotionalDevotionItem(IResourceInfo sourceItem)
    {
        // sourceItem must be non-null here, since its id is read before any null check; the base
        // constructor marks the item as a placeholder and the next line converts it at once.
        super(sourceItem.getResourceId());
        convertFromPlaceholder(sourceItem);
    }

    /**
     * Restores an instance from User Preferences.
     */
    public CalendarDevotionalDevotionItem(String itemId, DevotionItemDto dto)
    {
        super(itemId, dto);

        String lastDayCompleted = dto.lastDateCompleted;
        // A null or empty stored string restores as no completion date; any other value is parsed
        // as ISO 8601.
        m_lastDayCompleted = StringUtility.isNullOrEmpty(lastDayCompleted) ? null : DateUtility.parseIso8601(lastDayCompleted);

        // Completion only counts for the current day, so an item last completed yesterday restores
        // as not completed.
        m_completed = m_lastDayCompleted == null ? false : DateUtils.isToday(m_lastDayCompleted.getTime());
    }

    @Override
    public DevotionItemDto getDto()
    {
        DevotionItemDto dto = super.getDto();
        // A null date is saved as null, which the restoring constructor reads back as null.
        dto.lastDateCompleted = m_lastDayCompleted != null ? DateUtility.toIso8601(m_lastDayCompleted, false) : null;

        return dto;
    }

    public IResourceInfo getSourceItem()
    {
        return m_sourceItem;
    }

    public Date getLastDayCompleted()
    {
        return m_lastDayCompleted;
    }

    public void setLastDayCompleted(Date lastDayCompleted)
    {
        m_lastDayCompleted = lastDayCompleted;
        // Uses the same today-only rule as the restoring constructor, then notifies the single
        // changed callback held by the base class.
        m_completed = lastDayCompleted == null ? false : DateUtils.isToday(lastDayCompleted.getTime());

        raiseChanged();
    }

    public void convertFromPlaceholder(IResourceInfo sourceItem)
    {
        // Only the first successful conversion takes effect; a null argument or an item that is
        // already converted is ignored, so the title and source resource never change afterward.
        if (sourceItem != null && m_isPlaceholder)
        {
            m_isPlaceholder = false;
            m_title = IResourceInfoUtility.getBestTitle(sourceItem);
            m_sourceItem = sourceItem;
        }
    }

    public void displayInReaderView(ApplicationActivity activity)
    {
        // A placeholder has no source resource, so there is nothing to open.
        if (m_isPlaceholder)
            return;

        com.solvolio.digitallibrary.CommonResourceType resourceType = IResourceInfoUtility.getCommonResourceType(m_sourceItem);
        // Asks for today's reference for this resource's type and builds a reader URI from the
        // resource id and that reference.
        IDataTypeReference reference = DataTypeUtility.getTodayReference(resourceType);
        Uri referenceUri = LogosUriUtility.createLogosResUri(m_sourceItem.getResourceId(), reference);

        // Assumes the caller is a MainActivity; any other ApplicationActivity fails with
        // ClassCastException.
        MainActivity mainActivity = (MainActivity)activity;
        mainActivity.showRead(new ReadingFeatureArguments(referenceUri));
    }

    @Override
    public boolean equals(Object obj)
    {
        // Matches on item id only, so a placeholder and a converted item for the same resource are
        // equal; null fails the instanceof test and yields false.
        if (!(obj instanceof CalendarDevotionalDevotionItem))
            return false;
        else
            return m_itemId.equals(((CalendarDevotionalDevotionItem)obj).m_itemId);
    }

    @Override
    public int hashCode()
    {
        return m_itemId.hashCode();
    }

    @Override
    public void updateData(DevotionItem equivalentPlaceholder)
    {
        // The base method checks this again, but the check is repeated here because the cast below
        // needs it.
        if (!equals(equivalentPlaceholder))
        {
            // Must be two copies of the same item.
            return;
        }

        super.updateData(equivalentPlaceholder);

        // Unlike the modified date and removed flag, which the base copies only from a newer item,
        // the completion date is always taken from the other copy, including null.
        CalendarDevotionalDevotionItem placeholderItem = (CalendarDevotionalDevotionItem)equivalentPlaceholder;

        // Move stuff that's independent of the removal flag or modified date.
        setLastDayCompleted(placeholderItem.m_lastDayCompleted);
    }

    @Override
    public void transferExistingDataFromRemovedItem(DevotionItem removedItem)
    {
        // Any other DevotionItem subclass fails with IllegalStateException before the cast.
        Preconditions.checkState(removedItem instanceof CalendarDevotionalDevotionItem);
        CalendarDevotionalDevotionItem existingItem = (CalendarDevotionalDevotionItem)removedItem;

        // Move stuff that's independent of the removal flag or modified date.
        setLastDayCompleted(existingItem.m_lastDayCompleted);
    }
}
