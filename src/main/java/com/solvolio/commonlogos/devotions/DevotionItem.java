/*
 * Base state shared by every devotion entry: id, display text, completion and overdue flags, a
 * placeholder flag, a modified date and a removed-by-user flag. Only the modified date and the
 * removed flag go into the DTO, and subclasses extend getDto and updateData for their own fields.
 * updateData merges two copies of the same item, and the copy with the later modified date decides
 * the removed flag. One optional runnable is told of changes through raiseChanged.
 */
package com.solvolio.commonlogos.devotions;

import com.google.common.base.Preconditions;
import com.solvolio.documents.contracts.readingplan.DevotionItemDto;
import com.solvolio.utility.DateUtility;
import com.solvolio.utility.StringUtility;

import java.util.Date;

/**
 * Base class for an item displayed in the Devotion activity.
 */
public abstract class DevotionItem
{
    protected String m_itemId;
    protected CharSequence m_title;
    protected CharSequence m_subtitle;
    protected boolean m_overdue;
    protected boolean m_completed;
    protected boolean m_isPlaceholder;
    protected Date m_modified;
    protected boolean m_wasRemovedByUser;

    public DevotionItem(String itemId)
    {
        m_itemId = itemId;
        // Every item starts as a placeholder; subclasses clear the flag once real data is
        // attached.
        m_isPlaceholder = true;
    }

    public DevotionItem(String itemId, DevotionItemDto dto)
    {
        this(itemId);

        // A missing or empty stored date becomes the epoch, so any dated copy counts as newer in
        // updateData.
        m_modified = StringUtility.isNullOrEmpty(dto.mod) ? new Date(0) : DateUtility.parseIso8601(dto.mod);
        m_wasRemovedByUser = dto.del;
    }

    public DevotionItemDto getDto()
    {
        DevotionItemDto dto = new DevotionItemDto();
        // A null modified date is written as null.
        dto.mod = m_modified != null ? DateUtility.toIso8601(m_modified, false) : null;
        dto.del = m_wasRemovedByUser;

        return dto;
    }

    public String getItemId()
    {
        return m_itemId;
    }

    public CharSequence getTitle()
    {
        return m_title;
    }

    public CharSequence getSubtitle()
    {
        return m_subtitle;
    }

    public boolean isCompleted()
    {
        return m_completed;
    }

    public boolean isOverdue()
    {
        return m_overdue;
    }

    public boolean isPlaceholder()
    {
        return m_isPlaceholder;
    }

    public boolean wasRemovedByUser()
    {
        return m_wasRemovedByUser;
    }

    public Date getModified()
    {
        return m_modified;
    }

    public void setWasRemovedByUser(boolean wasRemovedByUser)
    {
        m_wasRemovedByUser = wasRemovedByUser;
    }

    public void setModified(Date modified)
    {
        // A null date fails with NullPointerException.
        Preconditions.checkNotNull(modified);

        // An equal date leaves the field holding the existing Date object.
        if (m_modified != null && m_modified.compareTo(modified) == 0)
        {
            // Don't update modified date if it is the same as the previous one.
            return;
        }

        m_modified = modified;
    }

    /**
     * Has no methods; the object is only stored here and handed to subclasses through
     * m_devotionItemCallbacks.
     */
    interface DevotionItemCallbacks
    {
    }

    protected DevotionItemCallbacks m_devotionItemCallbacks;
    /**
     * Only one listener is held; each call to the setter replaces the previous one.
     */
    private Runnable m_devotionItemChangedCallback;

    /**
     * Setter for devotionItemCallbacks virtual method container.
     */
    public void setDevotionItemCallbacks(DevotionItemCallbacks devotionItemCallbacks)
    {
        m_devotionItemCallbacks = devotionItemCallbacks;
    }

    /**
     * Setter for devotionItemChangedCallback.
     */
    public void setDevotionItemChangedCallback(Runnable devotionItemCallback)
    {
        m_devotionItemChangedCallback = devotionItemCallback;
    }

    /**
     * Copy important values from a newly created item into an existing item.
     */
    public void updateData(DevotionItem newItem)
    {
        // Relies on equals, which stays object identity unless a subclass overrides it; the
        // calendar subclass compares item ids.
        if (!equals(newItem))
        {
            // Must be two copies of the same item.
            return;
        }

        // If the item is newer, copy all fields because it could have been removed or unremoved.
        if (newItem.m_modified != null && (m_modified == null || m_modified.compareTo(newItem.m_modified) < 0))
        {
            // Example: with this date at T1 and the other at a later T2, both fields are copied; a
            // null, equal or earlier date in the other item changes nothing.
            m_modified = newItem.m_modified;
            m_wasRemovedByUser = newItem.m_wasRemovedByUser;
        }
    }

    protected void raiseChanged()
    {
        if (m_devotionItemChangedCallback != null)
        {
            m_devotionItemChangedCallback.run();
        }
    }

    /**
     * Does nothing by default; subclasses override it to carry their own data over from a removed
     * copy.
     */
    public void transferExistingDataFromRemovedItem(DevotionItem removedItem)
    {
    }
}
