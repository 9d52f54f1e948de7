/*
 * Records a visit to a resource's media overview in reading-panel history, identified only by the
 * resource id. The item is saved to a ParametersDictionary under ResourceId and restored through
 * LOADER. getReadingFeatureArguments turns it back into MEDIA_OVERVIEW arguments that request the
 * same resource.
 */
package com.solvolio.commonlogos.reading;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.solvolio.commonlogos.NavigationSource;
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments;
import com.solvolio.commonlogos.resourcedisplay.ResourceBackedHistoryItem;
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelArguments;
import com.solvolio.utility.ParametersDictionary;

public class MediaResourceOverviewHistoryItem extends ReadingPanelHistoryItem implements
        ResourceBackedHistoryItem
{
    /**
     * The loader name matches the string that getName returns, and load rebuilds the item through
     * the dictionary constructor.
     */
    public static final ReadingPanelHistoryItemLoader LOADER = new ReadingPanelHistoryItemLoader(
            "MediaResourceOverviewHistoryItem")
    {
        @Override
        public ReadingPanelHistoryItem load(ParametersDictionary dictionary)
        {
            return new MediaResourceOverviewHistoryItem(dictionary);
        }
    };

    private final String m_resourceId;

    public MediaResourceOverviewHistoryItem(String title,
                                              String worksheetSectionId,
                                              int tabIndex,
                                              NavigationSource source,
                                              String resourceId)
    {
        super(title, worksheetSectionId, tabIndex, source);
        m_resourceId = resourceId;
    }

    public MediaResourceOverviewHistoryItem(ParametersDictionary parametersDictionary)
    {
        super(parametersDictionary);
        // Reads back the value that saveToParametersDictionaryCore writes; the base constructor
        // restores the shared fields first.
        m_resourceId = parametersDictionary.get("ResourceId");
    }

    @Override
    public String getResourceId()
    {
        return m_resourceId;
    }

    @Override
    protected String getName()
    {
        return "MediaResourceOverviewHistoryItem";
    }

    @Override
    public boolean canNavigate()
    {
        // Without a resource id there is nothing to open, so navigation is refused.
        return m_resourceId != null;
    }

    @Override
    public ReadingFeatureArguments getReadingFeatureArguments()
    {
        ResourcePanelArguments resourceArgs = createPanelArguments();
        return new ReadingFeatureArguments(ReadingPanelKind.MEDIA_OVERVIEW, resourceArgs,
                getWorksheetSectionId());
    }

    /**
     * Equality looks only at the resource id, so two visits to the same resource's overview with
     * different titles, tabs or sources are equal. TextUtils.equals also treats two null ids as
     * equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (!(obj instanceof MediaResourceOverviewHistoryItem))
        {
            return false;
        }

        MediaResourceOverviewHistoryItem mediaItem = (MediaResourceOverviewHistoryItem) obj;

        if (!TextUtils.equals(m_resourceId, mediaItem.m_resourceId))
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same single field that equals compares, using 0 for a null id, which keeps
        // the two consistent.
        return m_resourceId != null ? m_resourceId.hashCode() : 0;
    }

    @Override
    protected void saveToParametersDictionaryCore(ParametersDictionary dictionary)
    {
        super.saveToParametersDictionaryCore(dictionary);

        // A null or empty id is not written, so such an item saves without a ResourceId entry.
        if (!TextUtils.isEmpty(m_resourceId))
        {
            dictionary.put("ResourceId", m_resourceId);
        }
    }

    /**
     * These anonymous arguments override only getRequestedResourceId, which returns this item's
     * id.
     */
    private ResourcePanelArguments createPanelArguments()
    {
        return new ResourcePanelArguments()
        {
            @Override
            public String getRequestedResourceId()
            {
                return m_resourceId;
            }
        };
    }

    @Override
    public Drawable getIcon(Context context)
    {
        // No icon is supplied for this history item.
        return null;
    }
}
