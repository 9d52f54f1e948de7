/*
 * Keeps the user-defined reference ranges in memory in one shared instance and persists them in
 * preferences as a list of title/references maps. When the instance is built, it loads ranges
 * stored under an older key and under the current key. It puts the older ones after the current
 * ones, renumbers them, saves everything under the current key and removes the older key. Each
 * range's item ID is its index in the list, and the add, update and delete methods rely on that.
 * They renumber after removals and save after every change. getUserDefinedReferenceRanges hands
 * out the live list itself, not a copy.
 */
package com.solvolio.commonlogos.search.referencerange;

import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.search.ReferenceRange;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.PreferencesManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Loads and saves user-defined reference ranges.
 */
public class ReferenceRangeManager
{
    /**
     * Created eagerly when the class loads, so the constructor's preference reads and any
     * migration happen at that moment.
     */
    private static ReferenceRangeManager s_instance = new ReferenceRangeManager();

    /**
     * Invariant kept by every mutator: the range at index i has item ID i, so an ID can be used
     * directly as a list index.
     */
    private final List<ReferenceRange> m_userDefinedReferenceRanges = Lists.newArrayList();
    private final PreferencesManager m_preferencesManager;

    public static ReferenceRangeManager getInstance()
    {
        return s_instance;
    }

    private ReferenceRangeManager()
    {
        m_preferencesManager = CommonLogosServices.getPreferencesManager();

        reloadUserDefinedRanges();
    }

    public void addOrUpdateUserDefinedReferenceRange(ReferenceRange referenceRange)
    {
        boolean doSave = false;

        // Update range with item ID if one existing
        if (referenceRange.getItemID() < m_userDefinedReferenceRanges.size())
        {
            // Removing and re-inserting at the same index replaces the stored object with the
            // passed one while keeping its ID equal to its index.
            if (referenceRange.getReferences().size() != 0)
            {
                m_userDefinedReferenceRanges.remove(referenceRange.getItemID());
                m_userDefinedReferenceRanges.add(referenceRange.getItemID(), referenceRange);
            }
            else // Delete range if there are no more references
            {
                // Removing shifts later ranges down, so they are renumbered. For example, deleting
                // ID 1 from IDs 0,1,2 leaves the old ID 2 renumbered to 1. MAX_VALUE then marks
                // the passed range as no longer stored, so it fails the size check if it is passed
                // again.
                m_userDefinedReferenceRanges.remove(referenceRange.getItemID());
                resetItemIDs();
                referenceRange.setItemId(Integer.MAX_VALUE);
            }

            doSave = true;
        }

        // Add new range if existing range not found or updated
        if (!doSave && referenceRange.getReferences().size() != 0)
        {
            // The new ID is the current size. With 3 stored ranges, the new one gets ID 3 and
            // lands at index 3.
            referenceRange.setItemId(m_userDefinedReferenceRanges.size());
            m_userDefinedReferenceRanges.add(referenceRange);

            doSave = true;
        }

        if (doSave)
            saveUserDefinedRanges();
    }

    public void deleteReferenceRange(ReferenceRange range)
    {
        // IDs at or beyond the list size, such as the MAX_VALUE given to a range deleted through
        // the update path, are ignored without saving.
        if (range.getItemID() >= m_userDefinedReferenceRanges.size())
            return;

        m_userDefinedReferenceRanges.remove(range.getItemID());

        resetItemIDs();
        saveUserDefinedRanges();
    }

    public List<ReferenceRange> getUserDefinedReferenceRanges()
    {
        return m_userDefinedReferenceRanges;
    }

    private void resetItemIDs()
    {
        for (int i = 0; i < m_userDefinedReferenceRanges.size(); i++)
            m_userDefinedReferenceRanges.get(i).setItemId(i);
    }

    private void reloadUserDefinedRanges()
    {
        m_userDefinedReferenceRanges.clear();

        List<ReferenceRange> rangesV1 = loadReferenceRangesV1(m_preferencesManager);
        List<ReferenceRange> rangesV2 = loadReferenceRangesV2(m_preferencesManager);

        // Older ranges go after the current ones. With 2 current and 3 older ranges, the older
        // ones sit at indexes 2 to 4 but still carry IDs 0 to 2 from their own load, which
        // resetItemIDs below corrects.
        if (rangesV1.size() != 0)
        {
            Log.i("ReferenceRangeManager", "Migrating " + rangesV1.size() + " saved bible reference ranges.");

            rangesV2.addAll(rangesV1);
        }

        m_userDefinedReferenceRanges.addAll(rangesV2);

        if (rangesV1.size() != 0)
        {
            resetItemIDs();
            // The older key is removed only after the merged list is saved under the current key,
            // so the migration runs once and the older data stays in place until the save call has
            // been made.
            saveUserDefinedRanges();

            m_preferencesManager.removePreference("UserDefinedReferenceRanges");
        }
    }

    private static List<ReferenceRange> loadReferenceRangesV1(PreferencesManager preferencesManager)
    {
        // Reads the older format, whose keys are capitalized, and falls back to the lowercase
        // spellings below.
        List<Map<String, Object>> referenceRangesMaps = preferencesManager.getPreference("UserDefinedReferenceRanges", new TypeReference<List<Map<String, Object>>>() { });

        List<ReferenceRange> referenceRanges;

        if (referenceRangesMaps != null)
        {
            referenceRanges = Lists.newArrayListWithCapacity(referenceRangesMaps.size());

            for (int i = 0; i < referenceRangesMaps.size(); i++)
            {
                Map<String, Object> referenceRangeMap = referenceRangesMaps.get(i);

                String title = (String)referenceRangeMap.get("Title");

                if (title == null) // legacy support
                    title = (String)referenceRangeMap.get("Title".toLowerCase(Locale.US));

                List<String> referenceStrings = (List<String>)referenceRangeMap.get("References");

                if (referenceStrings == null)  // legacy support
                    referenceStrings = (List<String>)referenceRangeMap.get("References".toLowerCase(Locale.US));

                List<? extends IDataTypeReference> references = ReferenceRange.convertToReferenceArray(referenceStrings);

                ReferenceRange referenceRange = new CollectionReferenceRange(title, references, true);
                referenceRange.setItemId(i);

                referenceRanges.add(referenceRange);
            }
        }
        else
        {
            // A missing preference yields an empty list rather than null, so callers can call size
            // and addAll without checks.
            referenceRanges = Lists.newArrayListWithCapacity(0);
        }

        return referenceRanges;
    }

    private static List<ReferenceRange> loadReferenceRangesV2(PreferencesManager preferencesManager)
    {
        // The current format uses lowercase "title" and "references" keys, matching what
        // saveUserDefinedRanges writes.
        List<Map<String, Object>> referenceRangesMaps = preferencesManager.getPreference("ReferenceRanges/UserDefined", new TypeReference<List<Map<String, Object>>>() { });

        List<ReferenceRange> referenceRanges;

        if (referenceRangesMaps != null)
        {
            referenceRanges = Lists.newArrayListWithCapacity(referenceRangesMaps.size());

            for (int i = 0; i < referenceRangesMaps.size(); i++)
            {
                Map<String, Object> referenceRangeMap = referenceRangesMaps.get(i);

                String title = (String)referenceRangeMap.get("title");
                List<String> referenceStrings = (List<String>)referenceRangeMap.get("references");

                List<? extends IDataTypeReference> references = ReferenceRange.convertToReferenceArray(referenceStrings);

                ReferenceRange referenceRange = new CollectionReferenceRange(title, references, true);
                referenceRange.setItemId(i);

                referenceRanges.add(referenceRange);
            }
        }
        else
        {
            referenceRanges = Lists.newArrayListWithCapacity(0);
        }

        return referenceRanges;
    }

    private void saveUserDefinedRanges()
    {
        // Maps are written in list order, so reloading assigns the same IDs the ranges have now.
        List<Map<String, Object>> referenceRangesCollection = Lists.newArrayListWithCapacity(m_userDefinedReferenceRanges.size());

        for (int i = 0; i < m_userDefinedReferenceRanges.size(); i++)
        {
            ReferenceRange referenceRange = m_userDefinedReferenceRanges.get(i);

            Map<String, Object> referenceRangeMap = Maps.newHashMapWithExpectedSize(2);

            // A null title is left out of the map, and on reload the "title" lookup then yields
            // null again.
            if(referenceRange.getTitle() != null)
                referenceRangeMap.put("title", referenceRange.getTitle());

            referenceRangeMap.put("references", referenceRange.getReferenceStringList());
            referenceRangesCollection.add(referenceRangeMap);
        }

        m_preferencesManager.setPreference("ReferenceRanges/UserDefined", referenceRangesCollection);
    }
}
