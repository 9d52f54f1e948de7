/*
 * Tracks the devotional and lectionary resources in the library catalog and keeps the
 * daily-devotional items in step with them and with preferences saved under the
 * "Devotions/DailyDevotional/" prefix. A preference change under that prefix requests
 * loadDevotionItems, and a finished catalog update requests reloadCalendarDevotionals; both
 * requests go through DispatcherCaller objects with a 1000 argument. A reload refreshes the two
 * resource lists on the background handler and then loads and merges the saved items, and
 * convertFromPlaceholders turns placeholders into real items and creates items for the top
 * devotionals. The two lists are locked on themselves whenever they are updated or read here, and
 * the in-flight flag is only read or written inside runnables posted to the UI handler. The
 * constructor registers both listeners and close removes them.
 */
package com.solvolio.commonlogos.devotions;

import android.os.Handler;
import android.util.Pair;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.digitallibrary.ILibraryCatalog;
import com.solvolio.digitallibrary.IPreferencesManager;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.LibraryCatalog;
import com.solvolio.digitallibrary.LibraryCatalogUpdateListener;
import com.solvolio.digitallibrary.LibraryCatalogUpdateProgress;
import com.solvolio.digitallibrary.LibraryCatalogUpdateState;
import com.solvolio.digitallibrary.PreferencesChangedListener;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourceInfo;
import com.solvolio.documents.contracts.readingplan.DevotionItemDto;
import com.solvolio.utility.OurFunction;
import com.solvolio.utility.OurPredicate;
import com.solvolio.utility.android.DispatcherCaller;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Source of Calendar Devotionals.
 */
public final class CalendarDevotionalDevotionItemSource extends DevotionItemSource
{
    private final PreferencesChangedListener m_preferencesChangedListener = new PreferencesChangedListener()
    {
        @Override
        public void onPreferencesChanged(IPreferencesManager preferencesManager, String key)
        {
            // Only keys for this item type start a reload; preference changes for other devotion
            // types are ignored.
            if (key.startsWith("Devotions/DailyDevotional/"))
            {
                m_loadDevotionItemsCaller.callSoon();
            }
        }
    };

    private final LibraryCatalogUpdateListener m_libraryCatalogUpdateListener = new LibraryCatalogUpdateListener()
    {
        @Override
        public void onLibraryCatalogUpdated(
            final LibraryCatalogUpdateState state,
            final LibraryCatalogUpdateProgress progress)
        {
            // Reload only once the catalog update is no longer starting or in progress.
            m_backgroundHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Any state other than starting or progressing, including a finished or failed
                    // update, requests a reload; the check runs inside a runnable posted to the
                    // background handler.
                    if (state != LibraryCatalogUpdateState.UPDATE_STARTING && state != LibraryCatalogUpdateState.UPDATE_PROGRESSING)
                    {
                        m_reloadCalendarDevotionalsCaller.callSoon();
                    }
                }
            });
        }

        // Changes to individual resource infos do not trigger any work here.
        @Override
        public void onResourceInfoUpdated(List<String> resourceIds)
        {
        }
    };

    /**
     * loadDevotionItems posts its own work to the background handler, so it is fine to invoke it
     * from whatever thread this caller runs on.
     */
    private final DispatcherCaller m_loadDevotionItemsCaller = new DispatcherCaller(1000, new Runnable()
    {
        @Override
        public void run()
        {
            loadDevotionItems();
        }
    });

    private final DispatcherCaller m_reloadCalendarDevotionalsCaller = new DispatcherCaller(1000, new Runnable()
    {
        @Override
        public void run()
        {
            // reloadCalendarDevotionals reads and sets m_downloadingCalendarDevotionals, which is
            // otherwise only touched on the UI handler, so the call is moved there.
            m_uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    reloadCalendarDevotionals();
                }
            });
        }
    });

    // Use array lists because we occasionally need access by index.
    private final List<ResourceInfo> m_calendarDevotionals = Lists.newArrayList();
    /**
     * Filled only by updateResourceInfos and also locked on itself, like the devotional list.
     */
    private final List<ResourceInfo> m_lectionaries = Lists.newArrayList();
    /**
     * True from the moment a catalog query is posted until getCalendarDevotionals clears it on the
     * UI handler; while it is set, further reload requests are dropped, not queued.
     */
    private boolean m_downloadingCalendarDevotionals;

    /**
     * Create the source.
     */
    public CalendarDevotionalDevotionItemSource(Handler backgroundHandler, boolean isEnabled)
    {
        super(backgroundHandler, isEnabled);

        // Both registrations are undone in close; until close is called the source keeps receiving
        // callbacks.
        m_preferencesManager.addPreferencesChangedListener(m_preferencesChangedListener);
        CommonLogosServices.getLibraryCatalog().addLibraryCatalogUpdateListener(m_libraryCatalogUpdateListener);
    }

    @Override
    public void close()
    {
        // Pending deferred loads and reloads are cancelled before the listeners are removed.
        m_loadDevotionItemsCaller.cancel();
        m_reloadCalendarDevotionalsCaller.cancel();
        m_preferencesManager.removePreferencesChangedListener(m_preferencesChangedListener);
        CommonLogosServices.getLibraryCatalog().removeLibraryCatalogUpdateListener(m_libraryCatalogUpdateListener);
    }

    public List<ResourceInfo> getAddableCalendarDevotionals()
    {
        // Returns the devotionals that no converted, non-removed item already uses.
        return getAddableSourceItems(m_calendarDevotionals);
    }

    public List<ResourceInfo> getAddableLectionaries()
    {
        return getAddableSourceItems(m_lectionaries);
    }

    @Override
    protected Pair<List<DevotionItem>, Boolean> convertFromPlaceholdersCore()
    {
        // Make a copy of the top devotionals list because we'll be modifying it.
        List<ResourceInfo> availableSourceItems = Lists.newArrayList(getTopCalendarDevotionals());

        // Match up the placeholder items with the actual resources.
        for (DevotionItem devotionItem : m_devotionItems)
        {
            // Every item in m_devotionItems is assumed to be a CalendarDevotionalDevotionItem,
            // which holds for the items this class creates in the code shown.
            CalendarDevotionalDevotionItem calendarDevotionalItem = (CalendarDevotionalDevotionItem)devotionItem;

            // Any existing item, even a placeholder or one removed by the user, claims its top
            // resource. For example, with top list [A, B] and an existing removed item for A, only
            // B remains and may get a new item.
            IResourceInfo devotionalResource = findResourceInfo(calendarDevotionalItem.getItemId(), availableSourceItems);
            if (devotionalResource != null)
            {
                // Make the devotional resource unavailable so we don't create another devotion item for it.
                availableSourceItems.remove(devotionalResource);
            }

            // Removed items stay placeholders. The lookup uses the full devotional list and then
            // the lectionary list, not just the top list, so any catalog devotional can be
            // converted.
            if (!calendarDevotionalItem.wasRemovedByUser() && calendarDevotionalItem.isPlaceholder())
            {
                // If possible, convert the placeholder to a regular item.
                devotionalResource = findResourceInfo(calendarDevotionalItem.getItemId(), m_calendarDevotionals);
                if (devotionalResource == null)
                {
                    devotionalResource = findResourceInfo(calendarDevotionalItem.getItemId(), m_lectionaries);
                }

                if (devotionalResource != null)
                {
                    calendarDevotionalItem.convertFromPlaceholder(devotionalResource);
                }
            }
        }

        // Create new items for the top resources missing from the existing items.
        for (IResourceInfo resourceInfo : availableSourceItems)
        {
            // Built from the resource itself, so the new item is already converted and titled.
            CalendarDevotionalDevotionItem newDevotionItem = new CalendarDevotionalDevotionItem(resourceInfo);
            newDevotionItem.setDevotionItemCallbacks(m_devotionItemCallbacks);

            // Reads the saved preference, so a top resource the user removed earlier is not
            // recreated even when no item for it is in the list.
            if (!devotionItemWasRemovedByUser(newDevotionItem))
            {
                m_devotionItems.add(newDevotionItem);
            }
        }

        // The list part is always empty. The flag is true whenever some top resource had no
        // existing item, including resources that were skipped because the user had removed them.
        return Pair.create(Collections.<DevotionItem>emptyList(), availableSourceItems.size() != 0);
    }

    @Override
    protected void loadDevotionItemsAndSource()
    {
        // Reload the calendar devotionals if the source hasn't been loaded yet.
        if (!m_sourceIsAvailable)
        {
            // Posting through the background handler first places the reload behind work already
            // queued there; it then hops to the UI handler, where reloadCalendarDevotionals has to
            // run.
            m_backgroundHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    m_uiHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            reloadCalendarDevotionals();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected boolean devotionItemWasRemovedByUser(DevotionItem devotionItem)
    {
        // A different item type fails with IllegalArgumentException.
        Preconditions.checkArgument(devotionItem instanceof CalendarDevotionalDevotionItem);
        CalendarDevotionalDevotionItem calendarDevotionalItem = (CalendarDevotionalDevotionItem)devotionItem;
        String preferenceKey = getPreferenceKey(calendarDevotionalItem);

        DevotionItemDto dto = m_preferencesManager.getPreference(preferenceKey, new TypeReference<DevotionItemDto>()
        {
        });
        // An item with no saved preference counts as not removed.
        return dto == null ? false : dto.del;
    }

    private void reloadCalendarDevotionals()
    {
        // A reload requested while a query is in flight is dropped and not run afterward.
        if (m_downloadingCalendarDevotionals)
            return;

        m_downloadingCalendarDevotionals = true;

        // Query the catalog on the background thread.
        m_backgroundHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The lists are refreshed before the saved items are loaded; loadDevotionItems
                // posts again to the background handler, so its work runs after this runnable
                // ends.
                getCalendarDevotionals();
                loadDevotionItems();
            }
        });
    }

    private int findResourceInfoIndex(IResourceInfo resourceInfo, List<ResourceInfo> list)
    {
        // Compares by resource id and returns the index of the first match, or -1 when nothing
        // matches, including for an empty list.
        int result = -1;
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i).getResourceId().equals(resourceInfo.getResourceId()))
            {
                result = i;
                break;
            }
        }
        return result;
    }

    private IResourceInfo findResourceInfo(String resourceId, List<ResourceInfo> list)
    {
        // Returns the first entry with an equal resource id, or null if none is found.
        IResourceInfo result = null;
        for (IResourceInfo resourceInfo : list)
        {
            if (resourceInfo.getResourceId().equals(resourceId))
            {
                result = resourceInfo;
                break;
            }
        }
        return result;
    }

    /**
     * Updates the given source set with the new data.
     *
     * @return Whether anything changed.
     */
    private boolean updateResourceInfos(List<ResourceInfo> previousList, List<ResourceInfo> newList)
    {
        // Make a copy of the new list so we can keep track of differences.
        List<ResourceInfo> newListCopy = Lists.newArrayList(newList);
        // Example: previous [A, B, C] and new [B, C, D]. A is not found, so it is queued for
        // removal; B and C each remove one match from the copy, leaving [D]. The previous list
        // becomes [B, C, D] and the method returns true.
        List<ResourceInfo> listToRemove = Lists.newArrayList();

        for (ResourceInfo resourceInfo : previousList)
        {
            int index = findResourceInfoIndex(resourceInfo, newListCopy);
            if (index != -1)
            {
                // Found a matching resource in the new list so remove it since there's no change to it.
                newListCopy.remove(index);
            }
            else
            {
                // Didn't find this resource in the new list so remove it.
                listToRemove.add(resourceInfo);
            }
        }

        // Our source list has changed if we have resources to remove or add.
        boolean changed = listToRemove.size() != 0 || newListCopy.size() != 0;

        // Survivors keep their old order and additions are appended in new-list order; the caller
        // holds the list's lock while it is edited in place.
        previousList.removeAll(listToRemove);
        previousList.addAll(newListCopy);

        return changed;
    }

    private void getCalendarDevotionals()
    {
        boolean updatedCalendarDevotionals = false;
        boolean updatedLectionaries = false;

        // Runs on the background handler, posted from reloadCalendarDevotionals.
        LibraryCatalog catalog = CommonLogosServices.getLibraryCatalog();

        List<ResourceInfo> devotionalResourceInfos = catalog.getDevotionalResourceInfos();
        // Each list is locked only while it is edited, so getAddableSourceItems and
        // getTopCalendarDevotionals never iterate a list that is half updated.
        synchronized (m_calendarDevotionals)
        {
            updatedCalendarDevotionals = updateResourceInfos(m_calendarDevotionals, devotionalResourceInfos);
        }

        List<ResourceInfo> lectionaryResourceInfos = catalog.getLectionaryResourceInfos();
        synchronized (m_lectionaries)
        {
            updatedLectionaries = updateResourceInfos(m_lectionaries, lectionaryResourceInfos);
        }

        // Set even when nothing changed, so loadDevotionItemsAndSource stops requesting the
        // initial reload from now on.
        m_sourceIsAvailable = true;

        // Only run the conversion if stuff changed.
        if (updatedCalendarDevotionals || updatedLectionaries)
        {
            convertFromPlaceholders();
        }

        // Cleared on the UI handler, the same thread where reloadCalendarDevotionals checks and
        // sets the flag.
        m_uiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                m_downloadingCalendarDevotionals = false;
            }
        });
    }

    private List<ResourceInfo> getTopCalendarDevotionals()
    {
        // The product configuration's default ids come first; the catalog's own list is used only
        // when they give nothing.
        List<String> devotionalResourceIds = CommonLogosServices.getProductConfiguration().getDefaultDailyReadingResourceIds();
        List<ResourceInfo> topDevotionals;

        if (!devotionalResourceIds.isEmpty())
        {
            final ILibraryCatalog libraryCatalog = LogosServices.getLibraryCatalog();
            // Copying into a new list forces every lookup to run here once, instead of each time
            // the lazy view is iterated.
            topDevotionals = Lists.newArrayList(
                Iterables.filter(
                    Iterables.transform(
                        devotionalResourceIds,
                        new OurFunction<String, ResourceInfo>()
                        {
                            @Override
                            public ResourceInfo apply(String from)
                            {
                                // Each id is looked up with all fields; ids the catalog returns
                                // null for are dropped by the filter below.
                                return (ResourceInfo)libraryCatalog.getResourceInfo(from, ResourceFieldSet.ALL_FIELDS);
                            }
                        }),
                    new OurPredicate<ResourceInfo>()
                    {
                        @Override
                        public boolean apply(ResourceInfo input)
                        {
                            return input != null;
                        }
                    }));
        }
        else
        {
            // Empty, so the fallback below always applies when no ids are configured.
            topDevotionals = Lists.newArrayListWithCapacity(2);
        }

        // If we don't have top devotionals, use the first 2 devotionals.
        if (topDevotionals.isEmpty())
        {
            synchronized (m_calendarDevotionals)
            {
                // Takes up to the first two catalog devotionals: with five it takes two, with one
                // it takes one, and with none the result stays empty.
                for (int i = 0; i < Math.min(2, m_calendarDevotionals.size()); i++)
                {
                    topDevotionals.add(m_calendarDevotionals.get(i));
                }
            }
        }
        return topDevotionals;
    }

    private void loadDevotionItems()
    {
        // Preferences are read and items merged on the background handler.
        m_backgroundHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Load the saved settings.
                Map<String, DevotionItemDto> preferences = m_preferencesManager.getPreferencesByPrefix("Devotions/DailyDevotional/",
                    new TypeReference<DevotionItemDto>() { });

                // Sized for the saved entries, though entries for unrecognized resources are
                // skipped.
                List<DevotionItem> devotionItems = Lists.newArrayListWithCapacity(preferences.size());

                for (String key : preferences.keySet())
                {
                    // Removing the prefix leaves the resource id used as the item id.
                    String itemId = key.replace("Devotions/DailyDevotional/", "");

                    // Don't load preferences for resources no longer in catalog.
                    if (CommonLogosServices.getLibraryCatalog().isRecognizedResourceId(itemId))
                    {
                        // Items restored from preferences start as placeholders until
                        // convertFromPlaceholders matches them with catalog resources.
                        DevotionItem devotionItem = new CalendarDevotionalDevotionItem(itemId, preferences.get(key));
                        devotionItem.setDevotionItemCallbacks(m_devotionItemCallbacks);

                        devotionItems.add(devotionItem);
                    }
                }

                // If we were able to successfully load the preference, mark that in a member variable.
                m_preferencesAreAvailable = true;

                // Consolidate all the data.
                mergeDevotionItems(devotionItems);

                // Convert placeholders now that the preferences are loaded.
                convertFromPlaceholders();
            }
        });
    }

    private List<ResourceInfo> getAddableSourceItems(List<ResourceInfo> sourceItems)
    {
        // A null list gives null rather than an empty list.
        if (sourceItems == null)
            return null;

        // Locks the same list object that getCalendarDevotionals locks while updating it.
        synchronized (sourceItems)
        {
            List<ResourceInfo> availableSourceItems = Lists.newArrayListWithCapacity(sourceItems.size());

            for (ResourceInfo resourceInfo : sourceItems)
            {
                boolean foundInUse = false;
                // Each resource is checked against every item, and a matching converted item also
                // costs a preference read through devotionItemWasRemovedByUser.
                for (DevotionItem devotionItem : m_devotionItems)
                {
                    CalendarDevotionalDevotionItem calendarDevotionalItem = (CalendarDevotionalDevotionItem)devotionItem;

                    // Ignore the placeholders since they aren't in use.
                    if (!calendarDevotionalItem.isPlaceholder())
                    {
                        // If a non-removed item has the same resource, we should not offer it as an addable source.
                        if (calendarDevotionalItem.getSourceItem().getResourceId().equals(resourceInfo.getResourceId()) &&
                            !devotionItemWasRemovedByUser(calendarDevotionalItem))
                        {
                            foundInUse = true;
                            break;
                        }
                    }
                }

                if (!foundInUse)
                {
                    availableSourceItems.add(resourceInfo);
                }
            }

            return availableSourceItems;
        }
    }

    @Override
    protected String getItemTypeString()
    {
        return "DailyDevotional";
    }

    @Override
    public boolean getRequiresAuthentication()
    {
        // Calendar devotionals need no sign-in.
        return false;
    }
}
