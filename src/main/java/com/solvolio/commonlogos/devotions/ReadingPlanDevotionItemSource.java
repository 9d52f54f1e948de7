package com.solvolio.commonlogos.devotions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.documents.DocumentSyncChangeLog;
import com.solvolio.digitallibrary.IPreferencesManager;
import com.solvolio.digitallibrary.PreferencesChangedListener;
import com.solvolio.documents.contracts.readingplan.DevotionItemDto;
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.ThreadUtility;

import java.util.List;
import java.util.Map;

/**
 * Devotion source backed by the user's reading plans. Keeps two caches, every plan the user could
 * track and those addable right now, and keeps devotion items in step with document sync
 * broadcasts.
 */
public final class ReadingPlanDevotionItemSource extends DevotionItemSource
{
	/**
	 * Set once by loadDevotionItemsAndSource. Until then preference changes do not load items.
	 */
	private boolean m_downloadsEnabled; //Don't attempt to download reading plans until the user enables the source.

	private final BroadcastReceiver m_receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if("DocumentManager.ACTION_DOCUMENTS_CHANGED".equals(intent.getAction()))
			{
				DocumentSyncChangeLog changeLog = intent.getParcelableExtra("DocumentManager.EXTRA_DOCUMENT_SYNC_CHANGE_LOG");
				// Only reading plan change logs matter here. Logs for other document kinds are
				// ignored.
				if(changeLog != null && changeLog.getDocumentKind().equals(ReadingPlanDocument.getDocumentKind()))
				{
					//Jump to the background thread to do anything that's not directly called in response to user action.
					m_backgroundHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							boolean raiseDevotionItemsChanged = false;

							//Pause devotions processing while we apply the change log.
							synchronized(m_devotionItems)
							{
								//If we have added an item, we want a placeholder version of it while we wait to load it.
								//It'll load or the network and resolve the placeholder when the data loads.
								List<DevotionItem> items = Lists.newArrayListWithCapacity(changeLog.getAddedItemIds().size());
								// Added plans become placeholders straight away.
								// reloadReadingPlans fills them in later, through
								// loadDataForReadingPlans and convertFromPlaceholders.
								for(String readingPlanId : changeLog.getAddedItemIds())
								{
									ReadingPlanDevotionItem devotionItem = new ReadingPlanDevotionItem(readingPlanId, m_backgroundHandler);
									devotionItem.setDevotionItemCallbacks(m_devotionItemCallbacks);
									items.add(devotionItem);
								}
								if(items.size() != 0)
									addDevotionItems(items, false);

								//Remove from the list of devotion items.  (Reading plans are removed from the reading plan list when
								// we actually process the deletions.)
								items = Lists.newArrayListWithCapacity(changeLog.getDeletedItemIds().size());
								for(String readingPlanId : changeLog.getDeletedItemIds())
								{
									// Stops at the first match, so each deleted id removes at most
									// one devotion item.
									for(DevotionItem i : m_devotionItems)
									{
										if(i instanceof ReadingPlanDevotionItem && i.getItemId().equals(readingPlanId))
										{
											items.add(i);
											break;
										}
									}
								}
								if(items.size() != 0)
									removeDevotionItems(items, true);

								//If we have modified any of the plans we are tracking, apply the modifications.  Raise the 'devotion items changed'
								// events after applying so that the devotions are updated in a single pass.
								List<ReadingPlanSummary> changedData = Lists.newArrayListWithCapacity(changeLog.getModifiedItemIds().size());
								for(String readingPlanId : changeLog.getModifiedItemIds())
								{
									// No break here, so every item with this id gets the new
									// summary.
									for(DevotionItem i : m_devotionItems)
									{
										if(i instanceof ReadingPlanDevotionItem && i.getItemId().equals(readingPlanId))
										{
											ReadingPlanDevotionItem item = (ReadingPlanDevotionItem)i;
											ReadingPlanSummary readingPlanSummary = CommonLogosServices.getReadingPlanManager().getReadingPlanSummary(i.getItemId());
											if(readingPlanSummary != null)
											{
												item.updateData(readingPlanSummary);

												changedData.add(readingPlanSummary);
											}
										}
									}
								}
								// Only additions to or removals from the available cache need a
								// changed event. An in-place overwrite returns false.
								if(changedData.size() != 0)
									raiseDevotionItemsChanged = cacheAvailableReadingPlans(changedData);
							}//end synchronized(m_devotionItems)

							//Removed reading plans will need to be processed to update what the user can add.  Do this outside the
							// synchronized block.
							if(changeLog.getDeletedItemIds().size() != 0)
								removeReadingPlans(changeLog.getDeletedItemIds());

							//Added reading plans need to be reloaded.  We have added placeholder devotions already.
							if(changeLog.getAddedItemIds().size() != 0)
								reloadReadingPlans(changeLog.getAddedItemIds());
							//Modified reading plans.  Only necessary if we didn't add any, because if we added
							// any, we already have to raise the 'devotion items changed' event.
							else if(raiseDevotionItemsChanged)
								raiseDevotionItemsChanged();
						}
					});
				}
			}
		}
	};

	private final PreferencesChangedListener m_preferencesChangedListener = new PreferencesChangedListener()
	{
		@Override
		public void onPreferencesChanged(IPreferencesManager preferencesManager, String key)
		{
			// Only reading plan preferences trigger a reload. loadDevotionItems itself does
			// nothing until downloads are enabled.
			if(key.startsWith("Devotions/ReadingPlan/"))
				loadDevotionItems();
		}
	};

	//These are all of the reading plans that the user could have a
	// devotion item for.
	private final List<ReadingPlanSummary> m_readingPlans = Lists.newArrayList();

	//These are the reading plans that the user can add right now.
	private final List<ReadingPlanSummary> m_availableReadingPlans = Lists.newArrayList();

	public ReadingPlanDevotionItemSource(Handler backgroundHandler, boolean enabled)
	{
		super(backgroundHandler, enabled);

		m_preferencesManager.addPreferencesChangedListener(m_preferencesChangedListener);

		IntentFilter localFilter = new IntentFilter("DocumentManager.ACTION_DOCUMENTS_CHANGED");
		// The receiver is registered in the constructor, so close must be called to unregister it
		// and the preferences listener.
		LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).registerReceiver(m_receiver, localFilter);
	}

	@Override
	public void close()
	{
		m_preferencesManager.removePreferencesChangedListener(m_preferencesChangedListener);

		LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).unregisterReceiver(m_receiver);
	}

	/**
	 * Get a list of the reading plans that the user can add.
	 *
	 * @return A list of the 'dynamic' reading plans that the user can add.
	 */
	public List<ReadingPlanSummary> getAddableReadingPlans()
	{
		// Locks m_devotionItems first, then m_availableReadingPlans. Any other path that holds
		// both should take them in this order.
		synchronized(m_devotionItems)
		{
			synchronized(m_availableReadingPlans)
			{
				//Lists will need to loop over one another, so we need them in memory anyway.
				List<ReadingPlanSummary> list = Lists.newArrayListWithCapacity(m_availableReadingPlans.size());
				for(ReadingPlanSummary readingPlanSummary : m_availableReadingPlans)
				{
					boolean addable = true;
					for(DevotionItem devotionItem : m_devotionItems)
					{
						// Assumes every item in this source is a ReadingPlanDevotionItem. Any
						// other type throws ClassCastException.
						ReadingPlanDevotionItem readingPlanDevotionItem = (ReadingPlanDevotionItem)devotionItem;

						//If there's a devotion item for this reading plan, and it wasn't removed, the user already has it.
						if(!readingPlanDevotionItem.isPlaceholder() && readingPlanDevotionItem.getSourceItem().readingPlanId.equals(readingPlanSummary.readingPlanId) && !devotionItemWasRemovedByUser(devotionItem))
							addable = false;
					}

					//If a devotion item wasn't found for this reading plan, then the user can add this reading plan.
					if(addable)
						list.add(readingPlanSummary);
				}
				return list;
			}//end synchronized(m_availableReadingPlans)
		}//end synchronized(m_devotionItems)
	}

	/* *** DevotionItemSource implementation *** */

	@Override
	protected Pair<List<DevotionItem>, Boolean> convertFromPlaceholdersCore()
	{
		// Iterates m_devotionItems without locking it here, so callers are expected to hold that
		// lock or be on the background thread.
		ThreadUtility.verifyThreadIsInBackground();

		List<DevotionItem> convertedItems = Lists.newArrayList();
		for(DevotionItem devotionItem : m_devotionItems)
		{
			ReadingPlanDevotionItem readingPlanDevotionItem = (ReadingPlanDevotionItem)devotionItem;
			// Completed items are returned as converted even if they are still placeholders.
			if(readingPlanDevotionItem.isCompleted())
				convertedItems.add(readingPlanDevotionItem);
			else if(readingPlanDevotionItem.wasRemovedByUser())
				continue; //Do nothing.  The user explicitly removed this.  Don't convert it from a placeholder.
			else if(readingPlanDevotionItem.isPlaceholder())
			{
				synchronized(m_readingPlans)
				{
					//If we get here, then we know that the user has explicitly not removed this
					// reading plan.  Look for the data to fill in the placeholder.
					for(ReadingPlanSummary readingPlanSummary : m_readingPlans)
					{
						if(readingPlanSummary.readingPlanId.equals(readingPlanDevotionItem.getItemId()))
						{
							//Found it.  Insert the summary data into the placeholder item.
							readingPlanDevotionItem.convertFromPlaceholder(readingPlanSummary);

							//Since we found the data, we don't need to waste any more time searching the list for it.
							break;
						}
					}
				}
			}
		}

		// The false flag is passed back to the base class along with the converted items.
		return Pair.create(convertedItems, false);
	}

	@Override
	protected void loadDevotionItemsAndSource()
	{
		// Guard makes the first call the only one that starts downloads. Later calls return at
		// once.
		if(m_downloadsEnabled)
			return;

		m_downloadsEnabled = true;

		//Load the reading plan summaries that will update these devotions.
		reloadReadingPlans(null);

		//Load the user-specific reading plans.
		loadDevotionItems();
	}

	@Override
	protected boolean itemIsDisplayable(DevotionItem devotionItem)
	{
		Preconditions.checkArgument(devotionItem instanceof ReadingPlanDevotionItem);
		ReadingPlanDevotionItem readingPlanDevotionItem = (ReadingPlanDevotionItem)devotionItem;

		ReadingPlanSummary summary = readingPlanDevotionItem.getSourceItem();

		if(summary != null)
		{
			synchronized(m_availableReadingPlans)
			{
				for(ReadingPlanSummary availableItem : m_availableReadingPlans)
				{
					// A plan is displayable only if it is in the available cache and has a
					// resource id. An item with no summary, such as a placeholder, is never
					// displayable.
					if(availableItem.readingPlanId.equals(summary.readingPlanId) && summary.getResourceId() != null)
						return true;
				}
			}
		}

		return false;
	}

	@Override
	protected boolean shouldAddDevotionItem(DevotionItem devotionItem)
	{
		ReadingPlanDevotionItem readingPlanDevotionItem = (ReadingPlanDevotionItem)devotionItem;

		//Don't add plan devotions for plans that have been completed.
		return !readingPlanDevotionItem.isPlanCompleted() && super.shouldAddDevotionItem(devotionItem);
	}

	/* *** Private helper methods *** */

	//Reload the given reading plans, or all reading plans if none are given.
	private void reloadReadingPlans(final List<String> readingPlans)
	{
		//Jump to the background thread to do anything that's not directly called in response to user action.
		m_backgroundHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				List<String> toReload = readingPlans;
				if(toReload == null)
				{
					//A list wasn't provided.  That means that we should load ALL reading
					// plans.
					toReload = Lists.newArrayList(CommonLogosServices.getReadingPlanManager().getReadingPlans().keySet());
				}

				// toReload is never null at this point, because the null case is replaced above.
				if(toReload != null)
					loadDataForReadingPlans(toReload);
			}
		});
	}

	//Cache reading plans for faster access.  Returns true if a plan was added to or removed from the cache.
	private boolean cacheAvailableReadingPlans(List<ReadingPlanSummary> readingPlans)
	{
		ThreadUtility.verifyThreadIsInBackground();

		synchronized(m_availableReadingPlans)
		{
			boolean raiseDevotionItemsChanged = false;
			for(ReadingPlanSummary readingPlanSummary : readingPlans)
			{
				int index = -1;
				for(int i = 0; i < m_availableReadingPlans.size(); ++i)
				{
					if(m_availableReadingPlans.get(i).readingPlanId.equals(readingPlanSummary.readingPlanId))
					{
						index = i;
						break;
					}
				}

				// Ungenerated or completed plans are dropped from the cache, and a changed event
				// is raised only if one was actually present.
				if(!readingPlanSummary.isPlanGenerated || readingPlanSummary.isPlanCompleted)
				{
					//If this item has already been added, remove it.
					if(index != -1)
					{
						m_availableReadingPlans.remove(index);

						raiseDevotionItemsChanged = true;
					}
					continue;
				}

				//Once we get here, we know that we have downloaded the plan's data, and that the plan
				// hasn't been completed.  If the plan is already in the available-plans cache, overwrite
				// it with the updated data.
				if(index != -1)
				{
					// A replacement moves the plan to the end of the list, and does not count as a
					// change.
					m_availableReadingPlans.remove(index);
					m_availableReadingPlans.add(readingPlanSummary);
					continue;
				}

				m_availableReadingPlans.add(readingPlanSummary);

				raiseDevotionItemsChanged = true;
			}

			return raiseDevotionItemsChanged;
		}//end synchronized(m_availableReadingPlans)
	}

	private void removeReadingPlans(List<String> removedPlanIds)
	{
		ThreadUtility.verifyThreadIsInBackground();

		synchronized(m_readingPlans)
		{
			//Remove the reading plans backing the devotion items.
			List<ReadingPlanSummary> toRemove = Lists.newArrayList();
			for(ReadingPlanSummary readingPlanSummary : m_readingPlans)
			{
				// Uses List.contains, which costs O(plans × removed ids). That is acceptable for
				// short lists.
				if(removedPlanIds.contains(readingPlanSummary.readingPlanId))
					toRemove.add(readingPlanSummary);
			}
			m_readingPlans.removeAll(toRemove);
		}

		synchronized(m_availableReadingPlans)
		{
			//Remove the cached versions of this reading plan.
			List<ReadingPlanSummary> toRemove = Lists.newArrayList();
			for(ReadingPlanSummary readingPlanSummary : m_availableReadingPlans)
			{
				if(removedPlanIds.contains(readingPlanSummary.readingPlanId))
					toRemove.add(readingPlanSummary);
			}
			m_availableReadingPlans.removeAll(toRemove);
		}
	}

	private void loadDataForReadingPlans(List<String> readingPlans)
	{
		ThreadUtility.verifyThreadIsInBackground();

		List<ReadingPlanSummary> loadedReadingPlans = Lists.newArrayListWithCapacity(readingPlans.size());
		for(String readingPlanId : readingPlans)
		{
			ReadingPlanSummary plan = CommonLogosServices.getReadingPlanManager().getReadingPlanSummary(readingPlanId);
			// Ids with no summary are skipped, so any stale copy of them stays in m_readingPlans.
			if(plan != null)
				loadedReadingPlans.add(plan);
		}

		synchronized(m_readingPlans)
		{
			//Removed old versions of the plan that we have just reloaded.
			List<ReadingPlanSummary> plansToRemove = Lists.newArrayListWithCapacity(loadedReadingPlans.size());
			for(ReadingPlanSummary loadedPlan : loadedReadingPlans)
			{
				for(ReadingPlanSummary loadedReadingPlan : m_readingPlans)
				{
					if(loadedReadingPlan.readingPlanId.equals(loadedPlan.readingPlanId))
						plansToRemove.add(loadedReadingPlan);
				}
			}
			// Old entries are removed before the new ones are added, so each reloaded id appears
			// once.
			m_readingPlans.removeAll(plansToRemove);

			//Add the new versions of the reading plans.
			m_readingPlans.addAll(loadedReadingPlans);
		}

		//If we have reloaded any reading plans, then cache these for faster access to
		// whether or not the plan can be shown.
		cacheAvailableReadingPlans(loadedReadingPlans);

		//If we have reloaded reading plan summaries, then we know that the source is
		// available.
		m_sourceIsAvailable = true;

		//If we have any placeholders for reading plan items that we are tracking, just convert these
		// to the new summary that we have just loaded.  The summary will be used the next time we
		// ask for the list of displayable devotion items.
		convertFromPlaceholders();
	}

	//This loads a list of the reading plans that the user is personally tracking.  Each will get a
	// placeholder devotion until loadDataForReadingPlans performs the long-term-storage request for
	// reading plan summaries and fills in the items.
	private void loadDevotionItems()
	{
		if(!m_downloadsEnabled)
			return;

		//Jump to the background thread to do anything that's not directly called in response to user action.
		m_backgroundHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Keys still carry the preference prefix, which is stripped below to get the plan
				// id.
				Map<String, DevotionItemDto> devotionItemDtos = m_preferencesManager.getPreferencesByPrefix("Devotions/ReadingPlan/", new TypeReference<DevotionItemDto>() {});
				if(devotionItemDtos != null)
				{
					List<DevotionItem> devotionItems = Lists.newArrayListWithCapacity(devotionItemDtos.size());
					for(String preferenceKey : devotionItemDtos.keySet())
					{
						//Strip the preference prefix to get the reading plan id.
						String id = preferenceKey.replace("Devotions/ReadingPlan/", "");

						ReadingPlanDevotionItem devotionItem = new ReadingPlanDevotionItem(id, devotionItemDtos.get(preferenceKey), m_backgroundHandler);
						devotionItem.setDevotionItemCallbacks(m_devotionItemCallbacks);
						devotionItems.add(devotionItem);
					}

					// Set only when preferences were returned. A null map leaves items and this
					// flag unchanged.
					m_preferencesAreAvailable = true;

					mergeDevotionItems(devotionItems);

					//If we have any placeholders for reading plan items that we are tracking, just convert these
					// to the new summary that we have just loaded.  The summary will be used the next time we
					// ask for the list of displayable devotion items.
					convertFromPlaceholders();
				}
			}
		});
	}

	@Override
	public boolean getRequiresAuthentication()
	{
		return true;
	}

	@Override
	protected String getItemTypeString()
	{
		return "ReadingPlan";
	}
}
