/*
 * Holds one source's devotion items in memory, queues items added before preferences are loaded,
 * and persists each item under a preference key built from the source's type string and the item
 * id. Subclasses implement loading and placeholder conversion and set the availability flags.
 * convertFromPlaceholders acts only when preferences and source are both available: it drops
 * pending additions already present, saves if needed, then either replays the remaining additions
 * or reports a change. Additions run on the shared background handler, m_devotionItems and
 * m_pendingAdditions each use their own monitor, and the owner's callbacks receive change reports
 * and refused adds.
 */
package com.solvolio.commonlogos.devotions;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.digitallibrary.PreferencesManager;
import com.solvolio.utility.CloseableBase;
import com.solvolio.utility.RunnableOfT;

import java.util.Date;
import java.util.List;

public abstract class DevotionItemSource extends CloseableBase {

    /**
     * Read by the owner to decide which sources are reloaded and queried.
     */
    private boolean m_isEnabled;

    // Items can be added during the async loading in the background.
    protected final List<DevotionItem> m_pendingAdditions;

    protected final Handler m_backgroundHandler;
    protected final Handler m_uiHandler;

    /**
     * Guarded by its own monitor in the read, add, merge and conversion paths.
     */
    protected final List<DevotionItem> m_devotionItems;
    protected final PreferencesManager m_preferencesManager;

    protected RunnableOfT<DevotionItemSource> m_finishedLoadingDevotionItemsCallback;
    protected RunnableOfT<String> m_addCancelledCallback;

    /**
     * Both this flag and m_sourceIsAvailable must be true before conversion runs or before
     * addDevotionItems saves; while this one is false, unforced additions are queued.
     */
    protected boolean m_preferencesAreAvailable;
    protected boolean m_sourceIsAvailable;

    protected boolean m_devotionItemsAreAvailable;

    /**
     * An empty implementation, handed to every item this source adds.
     */
    protected final DevotionItem.DevotionItemCallbacks m_devotionItemCallbacks = new DevotionItem.DevotionItemCallbacks() {
    };

    public DevotionItemSource(Handler backgroundHandler, boolean isEnabled) {
        m_backgroundHandler = backgroundHandler;
        m_uiHandler = new Handler(Looper.getMainLooper());

        m_pendingAdditions = Lists.newArrayList();

        m_devotionItems = Lists.newArrayList();
        m_preferencesManager = CommonLogosServices.getPreferencesManager();

        m_isEnabled = isEnabled;
    }

    public void setFinishedLoadingDevotionItemsCallback(RunnableOfT<DevotionItemSource> finishedLoadingDevotionItemsCallback) {
        m_finishedLoadingDevotionItemsCallback = finishedLoadingDevotionItemsCallback;
    }

    public void setAddCancelledCallback(RunnableOfT<String> addCancelledCallback) {
        m_addCancelledCallback = addCancelledCallback;
    }

    public boolean getIsEnabled() {
        return m_isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        m_isEnabled = isEnabled;
    }

    /**
     * Also marks the source unavailable, so saving in addDevotionItems and convertFromPlaceholders
     * waits until a subclass sets the flag true again.
     */
    public void clearCachedItems() {
        synchronized (m_devotionItems) {
            m_devotionItems.clear();
            m_sourceIsAvailable = false;
        }
    }

    protected abstract String getItemTypeString();

    public abstract boolean getRequiresAuthentication();

    /**
     * For example, if getItemTypeString returns T and the item id is 42, the key is
     * Devotions/T/42.
     */
    protected String getPreferenceKey(DevotionItem devotionItem) {
        return "Devotions/" + getItemTypeString() + "/" + devotionItem.getItemId();
    }

    protected boolean devotionItemWasRemovedByUser(DevotionItem devotionItem) {
        return devotionItem.wasRemovedByUser();
    }

    protected boolean itemIsDisplayable(DevotionItem devotionItem) {
        return true;
    }

    /**
     * An empty list is taken to mean not loaded; the return value tells the caller whether a load
     * started.
     */
    public final boolean reloadDevotionItemsIfNeeded() {
        if (!m_devotionItems.isEmpty()) {
            return false;
        }

        loadDevotionItemsAndSource();

        return true;
    }

    /**
     * Gets a list of devotion items which should be displayed to the user
     */
    public final List<DevotionItem> getDisplayableDevotionItems() {
        // Returns a new list that leaves out items the user removed and items the subclass marks
        // as not displayable.
        synchronized (m_devotionItems) {
            List<DevotionItem> devotionItems = Lists.newArrayListWithCapacity(m_devotionItems.size());

            for (DevotionItem devotionItem : m_devotionItems) {
                if (devotionItemWasRemovedByUser(devotionItem) || !itemIsDisplayable(devotionItem)) {
                    continue;
                }

                devotionItems.add(devotionItem);
            }

            return devotionItems;
        }
    }

    /**
     * Gets a list of all displayable devotion items, including ones that have been removed by the user.
     */
    public final List<DevotionItem> getAllDevotionItems() {
        synchronized (m_devotionItems) {
            List<DevotionItem> devotionItems = Lists.newArrayListWithCapacity(m_devotionItems.size());

            for (DevotionItem devotionItem : m_devotionItems) {
                if (itemIsDisplayable(devotionItem)) {
                    devotionItems.add(devotionItem);
                }
            }

            return devotionItems;
        }
    }

    /**
     * The work is posted to the background handler, so the caller returns before any item is
     * added, checked or saved.
     */
    public final void addDevotionItems(final List<DevotionItem> devotionItems, final boolean force) {
        m_backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // Without force, items wait here until convertFromPlaceholders replays them once
                // preferences are available.
                if (!force && !m_preferencesAreAvailable) {
                    synchronized (m_pendingAdditions) {
                        m_pendingAdditions.addAll(devotionItems);
                        return;
                    }
                }

                synchronized (m_devotionItems) {
                    List<DevotionItem> addedDevotions = Lists.newArrayListWithCapacity(devotionItems.size());

                    for (DevotionItem devotionItem : devotionItems) {
                        // With the base check, an item is refused when an equal one exists that
                        // the user has not removed, and the refusal is reported with its id.
                        if (!shouldAddDevotionItem(devotionItem)) {
                            raiseAddCancelled(devotionItem.getItemId());
                            continue;
                        }

                        // Takes the first equal item; under the base check, an equal item that got
                        // this far is one the user removed.
                        boolean match = false;
                        DevotionItem removedItem = null;
                        for (DevotionItem existingItem : m_devotionItems) {
                            if (existingItem.equals(devotionItem)) {
                                // TODO: If we start using these for non-placeholder "existing" items, should extract this and call transferExistingDataFromRemovedItem when there exists a preexisting entry (either removed or otherwise).
                                if (existingItem.wasRemovedByUser()) {
                                    removedItem = existingItem;
                                }

                                match = true;
                                break;
                            }
                        }

                        if (removedItem != null) {
                            devotionItem.transferExistingDataFromRemovedItem(removedItem);
                            m_devotionItems.remove(removedItem);
                        }

                        // A user-removed match is replaced: its data is transferred, the old entry
                        // dropped and the new item added.
                        if (!match || removedItem != null) {
                            devotionItem.setDevotionItemCallbacks(m_devotionItemCallbacks);
                            devotionItem.setModified(new Date());

                            m_devotionItems.add(devotionItem);
                            addedDevotions.add(devotionItem);
                        }
                    }

                    // Saves and notifies only when both availability flags are set and something
                    // was added; otherwise this method only keeps the items in memory.
                    if (m_preferencesAreAvailable && m_sourceIsAvailable && addedDevotions.size() != 0) {
                        saveDevotionItems(addedDevotions, null);
                        raiseDevotionItemsChanged();
                    }
                }
            }
        });
    }

    /**
     * Uses equals through indexOf: no equal item gives -1 and true, and an equal item gives true
     * only if the user removed it.
     */
    protected boolean shouldAddDevotionItem(DevotionItem devotionItem) {
        int index = m_devotionItems.indexOf(devotionItem);

        return index == -1 || m_devotionItems.get(index).wasRemovedByUser();
    }

    /**
     * Items are only flagged, not taken out of the list, so they drop out of
     * getDisplayableDevotionItems but stay in getAllDevotionItems. With deletePreference their
     * preferences are deleted; otherwise they are saved with the removed flag set. This runs on
     * the caller's thread.
     */
    public final void removeDevotionItems(List<DevotionItem> devotionItems, boolean deletePreference) {
        for (DevotionItem item : devotionItems) {
            item.setModified(new Date());
            item.setWasRemovedByUser(true);
        }

        saveDevotionItems(deletePreference ? null : devotionItems, deletePreference ? devotionItems : null);
    }

    /**
     * Either list may be null; removals are applied before additions are written.
     */
    protected final void saveDevotionItems(List<DevotionItem> addedItems, List<DevotionItem> removedItems) {
        if (removedItems != null) {
            List<String> prefKeys = Lists.newArrayListWithCapacity(removedItems.size());

            for (DevotionItem item : removedItems) {
                prefKeys.add(getPreferenceKey(item));
            }

            m_preferencesManager.removePreferences(prefKeys);
        }

        if (addedItems != null) {
            for (DevotionItem item : addedItems) {
                m_preferencesManager.setPreference(getPreferenceKey(item), item.getDto());
            }
        }
    }

    /**
     * Works in two passes. First, existing items whose id is absent from the incoming list are
     * dropped. Then each incoming item either updates the equal existing item or is appended.
     */
    protected final void mergeDevotionItems(List<DevotionItem> incomingItems) {
        synchronized (m_devotionItems) {
            List<DevotionItem> itemsToRemove = Lists.newArrayListWithCapacity(incomingItems.size());

            for (DevotionItem existingItem : m_devotionItems) {
                boolean itemWasNotRemoved = false;

                for (DevotionItem item : incomingItems) {
                    if (item.getItemId().equals(existingItem.getItemId())) {
                        itemWasNotRemoved = true;
                        break;
                    }
                }

                if (!itemWasNotRemoved) {
                    itemsToRemove.add(existingItem);
                }
            }

            m_devotionItems.removeAll(itemsToRemove);

            for (DevotionItem newItem : incomingItems) {
                int itemIndex = m_devotionItems.indexOf(newItem);

                if (itemIndex != -1) {
                    DevotionItem existingItem = m_devotionItems.get(itemIndex);

                    // nullsFirst makes a missing modified date the oldest. For example, an undated
                    // existing item against a dated incoming one gives a negative result, and the
                    // existing item takes the incoming data.
                    int itemAgeComparison = ComparisonChain
                            .start()
                            .compare(existingItem.getModified(), newItem.getModified(), Ordering.<Date>natural().nullsFirst())
                            .result();

                    if (itemAgeComparison == 0) {
                        if (existingItem.wasRemovedByUser() != newItem.wasRemovedByUser()) {
                            // Simulate a change to the new item so that this
                            // change is saved/highest priority from this point
                            // forward.
                            newItem.setModified(new Date());
                        }

                        // Equal modification times: the incoming data is taken.
                        itemAgeComparison = -1;
                    }

                    // An older or equally dated existing item takes the incoming data; a newer one
                    // keeps its own.
                    if (itemAgeComparison < 0) {
                        existingItem.updateData(newItem);
                    }
                } else {
                    m_devotionItems.add(newItem);
                }
            }
        }
    }

    protected final void convertFromPlaceholders() {
        // Conversion waits until both preferences and source are loaded; whichever load finishes
        // last gets through this check.
        if (!(m_preferencesAreAvailable && m_sourceIsAvailable)) {
            return;
        }

        synchronized (m_devotionItems) {
            Pair<List<DevotionItem>, Boolean> result = convertFromPlaceholdersCore();

            List<DevotionItem> itemsToRemove = result.first;
            boolean itemsNeedUpdating = result.second;

            // Pending additions already in the list are dropped, so replaying them does not report
            // them as cancelled adds.
            synchronized (m_pendingAdditions) {
                List<DevotionItem> itemsToRemoveFromAdditions = Lists.newArrayListWithCapacity(m_pendingAdditions.size());

                for (DevotionItem pendingAddition : m_pendingAdditions) {
                    for (DevotionItem devotionItem : m_devotionItems) {
                        if (pendingAddition.equals(devotionItem)) {
                            itemsToRemoveFromAdditions.add(pendingAddition);
                            break;
                        }
                    }
                }

                m_pendingAdditions.removeAll(itemsToRemoveFromAdditions);
            }

            // The whole current list is saved, along with deletions for removed items, only when
            // something was removed or the subclass reported updates.
            if (itemsToRemove.size() != 0 || itemsNeedUpdating) {
                m_devotionItems.removeAll(itemsToRemove);

                saveDevotionItems(m_devotionItems, itemsToRemove);
            }
        }

        m_devotionItemsAreAvailable = true;

        List<DevotionItem> devotionItemsToAdd;

        synchronized (m_pendingAdditions) {
            devotionItemsToAdd = Lists.newArrayList(m_pendingAdditions);
            m_pendingAdditions.clear();
        }

        // Preferences are available by now, so the replay is applied rather than queued again and
        // raises its own change once something is added; with nothing to replay, the change is
        // raised here.
        if (devotionItemsToAdd.size() != 0) {
            addDevotionItems(devotionItemsToAdd, false);
        } else {
            raiseDevotionItemsChanged();
        }
    }

    protected final void raiseAddCancelled(String itemId) {
        if (m_addCancelledCallback != null) {
            m_addCancelledCallback.run(itemId);
        }
    }

    /**
     * Hands this source to the owner's finished-loading callback, which counts completed sources.
     */
    protected final void raiseDevotionItemsChanged() {
        if (m_finishedLoadingDevotionItemsCallback != null) {
            m_finishedLoadingDevotionItemsCallback.run(this);
        }
    }

    /**
     * ASSUMPTION: m_devotionItems is locked by the calling code
     */
    protected abstract Pair<List<DevotionItem>, Boolean> convertFromPlaceholdersCore();

    /**
     * Called by reloadDevotionItemsIfNeeded when the item list is empty.
     */
    protected abstract void loadDevotionItemsAndSource();
}
