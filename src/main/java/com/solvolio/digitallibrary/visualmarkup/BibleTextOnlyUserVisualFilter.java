/*
 * Provides the user-facing "BibleTextOnly" visual filter. It creates a BibleTextOnlyVisualFilter
 * for each resource. It reports the filter as visible only for resources that the library catalog
 * identifies as Bibles. The Bible check queries the catalog once per resource ID and caches the
 * answer in a map guarded by its own monitor, so repeated calls from any thread reuse the result.
 */
package com.solvolio.digitallibrary.visualmarkup;

import android.util.Log;

import com.google.common.base.Stopwatch;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.VisualFilterManager;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.IResourceInfoUtility;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class BibleTextOnlyUserVisualFilter extends UserVisualFilter
{
    /**
     * Maps a resource ID to whether the catalog identified it as a Bible. IDs the catalog could
     * not find get no entry, so they are looked up again on every call.
     */
    private final Map<String, Boolean> m_cachedResourceVisibility = new HashMap<>();

    public BibleTextOnlyUserVisualFilter(VisualFilterManager visualFilterManager)
    {
        super(visualFilterManager, "BibleTextOnly", false);
    }

    @Override
    public VisualFilter createVisualFilterForResource(String resourceId)
    {
        return new BibleTextOnlyVisualFilter(resourceId);
    }

    @Override
    public boolean isVisibleForResource(String resourceId, EnumSet<ResourceDisplaySettings.DisplayFeature> enabledDisplayFeatures)
    {
        Stopwatch stopwatch = Stopwatch.createStarted();
        // Cache whether the resource is a Bible (nothing is cached if the resource can't be found)
        boolean isBibleResource = false;
        // The whole check-then-insert runs under the lock, so two threads asking for the same
        // unseen ID cannot both query the catalog for it.
        synchronized(m_cachedResourceVisibility)
        {
            if (!m_cachedResourceVisibility.containsKey(resourceId))
            {
                ResourceFieldSet resourceFieldSet = new ResourceFieldSet(
                        Lists.newArrayList(ResourceField.RESOURCE_ID, ResourceField.TYPE));
                IResourceInfo resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(resourceId, resourceFieldSet);
                if (resourceInfo != null)
                {
                    m_cachedResourceVisibility.put(resourceId, IResourceInfoUtility.isBible(resourceInfo));
                }
            }

            Boolean isBibleCached = m_cachedResourceVisibility.get(resourceId);
            Log.d("BibleTextOnlyUserVisualFilter", "isVisibleForResource took " + stopwatch.elapsed(TimeUnit.MILLISECONDS));

            // A null here means the catalog lookup found nothing, so the resource is treated as
            // not a Bible and the filter is reported as not visible.
            if (isBibleCached != null)
                isBibleResource = isBibleCached;
        }
        return isBibleResource;
    }

    @Override
    protected String getPreferenceKey()
    {
        return "UserVisualFilters/" + getName();
    }
}
