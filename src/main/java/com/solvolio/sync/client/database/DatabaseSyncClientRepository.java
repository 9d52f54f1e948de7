package com.solvolio.sync.client.database;

import android.util.Log;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.solvolio.sync.SyncConflict;
import com.solvolio.sync.SyncConflictResolution;
import com.solvolio.sync.SyncError;
import com.solvolio.sync.SyncItem;
import com.solvolio.sync.SyncMilestone;
import com.solvolio.sync.SyncMilestones;
import com.solvolio.sync.SyncPermission;
import com.solvolio.sync.SyncSubmitResult;
import com.solvolio.sync.SyncUtility;
import com.solvolio.sync.client.SyncClientItemState;
import com.solvolio.sync.client.SyncClientRepository;
import com.solvolio.sync.client.SyncClientSyncResult;
import com.solvolio.sync.client.SyncOptions;
import com.solvolio.sync.patch.PatchableSyncItem;
import com.solvolio.utility.DateUtility;
import com.solvolio.utility.IterableUtility;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.Scope;
import com.solvolio.utility.WorkState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Default implementation of Sync client repository intended to be used with a database.
 * Uses a simple state machine for each item tracking; see {@link SyncClientItemState} for details.
 *
 * @param <TSyncItem> The type of item being synced. Must extend {@link SyncItem}.
 */
public abstract class DatabaseSyncClientRepository<TSyncItem extends SyncItem> extends SyncClientRepository<TSyncItem>
{
	private static final String TAG = "DatabaseSyncClientRepository";
	private static final boolean LOG_DEBUG = false;

	@Override
	@CallSuper
	public final void setServerId(@NonNull String newServerId) {
		// The stored ID is read in its own short connection so the reset below only opens a
		// transaction when the server really changed.
		String oldServerId;
		Scope connection = openConnection();
		try {
			oldServerId = getServerIdCore();
		} finally {
			connection.close();
		}
		if (!newServerId.equals(oldServerId)) {
			Scope resetConnection = openConnection();
			try {
				Scope transaction = beginTransaction();
				try {
					// Server changed underneath us!  We must delete everything in our database.
					Log.i(TAG, "Old server ID '" + oldServerId + "' doesn't match new server ID '" + newServerId + "'; resetting the database.");
					// Items, both milestones and the new server ID are replaced in one
					// transaction; a failure before commit keeps the old server ID, so the reset
					// is attempted again on the next call.
					resetAllItemsForNewServer();
					setLastKnownPermissionMilestone(null);
					setLastKnownItemMilestone(null);
					setServerIdCore(newServerId);
					commitTransaction();
				} finally {
					transaction.close();
				}
			} finally {
				resetConnection.close();
			}
		}
	}

	/**
	 * Either create or update an item in the database.
	 * The base class implementation simply calls {@link #updateItem(SyncItem, SyncClientItemState)}.
	 * Override if some partial processing can be made more efficient in the case of creating an item
	 * where no previous item existed.
	 *
	 * @param item The item to create/update.
	 * @param state The new state of the item.
	 * @return A hint value to be passed to {@link #reportChangedItems(Iterable)} for update notifications.
	 */
	@CanIgnoreReturnValue
	@WorkerThread
	protected @Nullable Object updateItemCreateHint(@NonNull TSyncItem item, @NonNull SyncClientItemState state) {
		updateItem(item, state);
		return null;
	}

	/**
	 * Patching is not supported unless an implementation overrides this.
	 */
	@Override
	protected boolean supportsPatchingCore() {
		return false;
	}

/// SyncClientRepository Overrides

	@Override
	@WorkerThread
	protected final @NonNull String getClientIdCore() {
		String result;
		Scope connection = openConnection();
		try {
			result = getDatabaseId();
			Log.d(TAG, "Got database ID: " + result);
		} finally {
			connection.close();
		}
		return result;
	}

	@Override
	@WorkerThread
	protected final @NonNull Collection<TSyncItem> gatherModifiedItemsCore(@NonNull EnumSet<SyncOptions> options, @NonNull WorkState state) {
		preGatherModifiedItems(options, state);
		boolean shouldReportPastErrors = !options.contains(SyncOptions.SkipPastErrors);
		final List<TSyncItem> changedItemsList = Lists.newArrayList();

		Scope connection = openConnection();
		try {
			// The whole gathering happens in a single transaction.
			Scope transaction = beginTransaction();
			try {
				// Get the list of IDs of items which have been modified and haven't been pushed yet.
				Collection<String> changedItemIds = getItemIdsWithState(SyncClientItemState.Modified);
				Collection<String> pendingSyncIds = getItemIdsWithState(SyncClientItemState.PendingSync);
				if (pendingSyncIds.size() != 0) {
					// Items left at PendingSync by an earlier gathering are gathered again.
					changedItemIds = Lists.newArrayList(Iterables.concat(changedItemIds, pendingSyncIds));
				}
				Collection<String> errorItemIds = null;
				// With SkipPastErrors, SubmitError items are neither resent nor tracked as errors.
				if (shouldReportPastErrors) {
					// Items that failed a previous submission attempt are tried again.
					Collection<String> submitErrorIds = getItemIdsWithState(SyncClientItemState.SubmitError);
					if (submitErrorIds.size() != 0) {
						changedItemIds = Lists.newArrayList(Iterables.concat(changedItemIds, submitErrorIds));
						errorItemIds = submitErrorIds;
					}
				}
				final boolean supportsPatches = supportsPatching();
				// Copied into a set so the per-item check inside the loop is a hash lookup and the
				// value is effectively final for the inner class.
				final Set<String> errorItemIdsFinal = (errorItemIds != null ? new HashSet<>(errorItemIds) : null);
				IterableUtility.untilCancelled(changedItemIds, state, new RunnableOfT<String>() {
					@Override
					public void run(String itemId) {
						TSyncItem item = readItem(itemId);
						// An ID listed above may have no readable item; it is skipped and left in
						// its current state.
						if (item == null) {
							// Item presumably deleted out from under us.
							return;
						}
						// Only a deleted item that never got a revision number is dropped locally;
						// a deleted item that has a revision must still be sent so the server
						// learns of the deletion.
						if (!item.isDeleted() || item.getRevisionNumber() != null) {
							// An item in errorItemIdsFinal is sent whole rather than as a patch,
							// so a retry does not depend on a patch base that may have caused the
							// earlier failure.
							if (supportsPatches &&
								(errorItemIdsFinal == null || !errorItemIdsFinal.contains(itemId))) {
								// If supporting patches, try to create a partial item representing just the changes
								// made to this item.  Items that previously failed to submit are sent whole.
								PatchableSyncItem patchableItem = (item instanceof PatchableSyncItem ? (PatchableSyncItem) item : null);
								if (patchableItem != null && patchableItem.shouldCreatePatch()) {
									// A null revision asks for the current patch base; if none
									// exists or no patch results, the whole item is sent.
									TSyncItem baseItem = readItemToPatch(itemId, null);
									if (baseItem != null) {
										TSyncItem patch = patchableItem.<TSyncItem> createPatchFrom(baseItem);
										if (patch != null) {
											item = patch;
										}
									}
								}
							}
							changedItemsList.add(item);
							// Remember that we've nom'ed this item for syncing and update its state to pending sync.
							setItemState(itemId, SyncClientItemState.PendingSync);
						}
						else {
							// Item hasn't sync'ed yet, but has since been deleted.  No need to push this
							// to server; just delete it.
							Log.d(TAG, "Deleted item never submitted; deleting item from repository: " + itemId);
							// Deleting inside the gathering transaction means a cancelled
							// gathering also restores this item.
							deleteItem(itemId);
						}
					}
				});
				// Returning before commitTransaction leaves the transaction uncommitted when its
				// scope closes, so the PendingSync marks and local deletes made during this
				// gathering are meant to be discarded along with it.
				if (state.isCancelled()) {
					// Abort the transaction.
					return Collections.emptyList();
				}
				commitTransaction();
			} finally {
				transaction.close();
			}
		} finally {
			connection.close();
		}

		Collection<TSyncItem> changedItems = Collections.unmodifiableCollection(changedItemsList);
		postGatherModifiedItems(options, changedItems, state);
		// Cancellation during postGatherModifiedItems returns an empty list, but the PendingSync
		// marks are already committed; those items are picked up again by the next gathering
		// through pendingSyncIds.
		if (state.isCancelled()) {
			return ImmutableList.of();
		}
		return changedItems;
	}

	@WorkerThread
	protected void preGatherModifiedItems(@NonNull EnumSet<SyncOptions> options, @NonNull WorkState state) {
		// Intentionally blank
	}

	@WorkerThread
	protected void postGatherModifiedItems(@NonNull EnumSet<SyncOptions> options, @NonNull Collection<TSyncItem> items, @NonNull WorkState state) {
		// Intentionally blank
	}

	@Override
	@WorkerThread
	protected final void integrateSubmitResultCore(@NonNull SyncSubmitResult<TSyncItem> submitResult, @NonNull SyncClientSyncResult syncResult, @NonNull WorkState state) {
		// Conflicts whose recommended or conflicting item may replace the client item; any pending
		// patch is applied to those items first.
		List<SyncConflict<TSyncItem>> deserializedConflicts = Lists.newArrayList();
		// IDs of the items whose changes will be reported.
		List<String> reportedItems = Lists.newArrayList();
		List<SyncConflict<TSyncItem>> submitConflicts = submitResult.conflicts;
		if (submitConflicts != null) {
			for (SyncConflict<TSyncItem> conflict : submitConflicts) {
				SyncConflictResolution resolution = conflict.getRecommendation();
				// Only MergeItems and OverwriteClientItem replace the client item, so only these
				// conflicts need their patches applied and their items reported as changing.
				if (resolution != SyncConflictResolution.MergeItems &&
						resolution != SyncConflictResolution.OverwriteClientItem) {
					continue;
				}
				deserializedConflicts.add(conflict);
				reportedItems.add(conflict.getSubmittedItemId());
			}
		}

		// reportChangingItems is called before any connection is opened, as its contract requires
		// no open database handle.
		boolean reportItems = (reportedItems.size() != 0);
		if (reportItems) {
			reportChangingItems(reportedItems);
		}

		List<SyncItemChange> syncItemsChanges = Lists.newArrayList();
		// The possibly patched versions of the items are stored back into the original SyncConflict
		// objects in case either the recommended or conflicting item is used to update the client item.
		if (deserializedConflicts.size() != 0) {
			Scope connection = openConnection();
			try {
				Scope transaction = beginTransaction();
				try {
					for (SyncConflict<TSyncItem> syncConflict : deserializedConflicts) {
						String recommendedItemId = syncConflict.getSubmittedItemId();
						SyncClientItemState currentState = getItemState(recommendedItemId);
						// Patches are applied only for items still PendingSync, matching the later
						// conflict loop, which ignores items modified since gathering.
						if (currentState == SyncClientItemState.PendingSync) {
							TSyncItem recommendedItem = syncConflict.getRecommendedItem();
							// applyAnyConflictItemPatch returns null when the patch cannot be
							// applied; the null is stored back so the MergeItems and
							// OverwriteClientItem branches below mark the item SubmitError.
							recommendedItem = applyAnyConflictItemPatch(recommendedItem);
							syncConflict.setRecommendedItem(recommendedItem);

							TSyncItem conflictingItem = syncConflict.getConflictingItem();
							conflictingItem = applyAnyConflictItemPatch(conflictingItem);
							syncConflict.setConflictingItem(conflictingItem);
						}
					}
					commitTransaction();
				} finally {
					transaction.close();
				}
			} finally {
				connection.close();
			}
		}
		preIntegrateSubmitResult(submitResult, state);
		Scope connection = openConnection();
		try {
			// Loop through all successfully synced items and record their new revision numbers, or completely
			// delete the item from the repository if it was a delete operation.
			// Items that are no longer in pending sync state were modified while we were uploading them;
			// their state is left as it is.
			Scope transaction = beginTransaction();
			try {
				for (String itemId : submitResult.getSuccessfulItemIds()) {
					// A null state means the item was deleted locally during the upload; it is
					// recreated as Modified with the new revision so the local deletion does not
					// silently lose the server copy.
					SyncClientItemState currentState = getItemState(itemId);
					if (currentState == SyncClientItemState.PendingSync) {
						Log.d(TAG, "Item successfully submitted and marked as synced: " + itemId);
						setItemState(itemId, SyncClientItemState.Synced);

						// Deleted items should be completely removed from the DB.
						if (isItemDeleted(itemId)) {
							Log.d(TAG, "Deleted item successfully submitted; deleting item from repository: " + itemId);
							deleteItem(itemId);
						}
						else {
							// Update the revision.
							setItemRevisionNumber(itemId, submitResult.getNewRevisionNumber());

							// If patching is supported, the base item used for creating patches needs to be updated.
							if (supportsPatching()) {
								TSyncItem item = readItem(itemId);
								updateItemToPatch(item);
							}
						}
					}
					else if (currentState != null) {
						Log.d(TAG, "Item successfully submitted but modified in the meantime: " + itemId);
						// Don't change the state to Synced.  Simply update the revision number.
						setItemRevisionNumber(itemId, submitResult.getNewRevisionNumber());
					}
					else {
						Log.w(TAG, "Item successfully submitted but deleted in the meantime: " + itemId);
						// Recreate the item as modified with the revision number of the upload we just performed.
						createItem(itemId, SyncClientItemState.Modified);
						setItemRevisionNumber(itemId, submitResult.getNewRevisionNumber());
					}

					syncResult.setUploadSuccessCount(syncResult.getUploadSuccessCount() + 1);
				}

				// Process submission errors.
				for (SyncError error : submitResult.getSyncErrors()) {
					Log.e(TAG, "Processing Sync Error " + error);
					String submittedId = error.getSubmittedItemId();
					SyncClientItemState currentState = getItemState(submittedId);
					// A noPermission error removes the item regardless of its state, and it is
					// counted as a lost permission, not an upload error.
					if ("noPermission".equals(error.getErrorCode())) {
						doLosePermission(submittedId, currentState, syncItemsChanges, syncResult);
					}
					else if (currentState == SyncClientItemState.PendingSync) {
						Log.e(TAG, "Failed to submit item; marked as error: " + submittedId);
						setItemState(submittedId, SyncClientItemState.SubmitError);
						syncResult.setUploadErrorCount(syncResult.getUploadErrorCount() + 1);
					}
					else {
						// An item no longer PendingSync keeps its state, so the next gathering
						// uploads its newer changes.
						Log.e(TAG, "Item failed to submit but modified in the meantime: " + submittedId);
						// Leave its state as it is so that it gets uploaded again
						syncResult.setUploadErrorCount(syncResult.getUploadErrorCount() + 1);
					}
				}

				// Process sync conflicts.
				for (SyncConflict<TSyncItem> conflict : submitResult.getSyncConflicts()) {
					String conflictItemId = conflict.getSubmittedItemId();
					SyncClientItemState currentState = getItemState(conflictItemId);
					if (currentState == SyncClientItemState.PendingSync) {

						/// Apply the appropriate resolution.
						SyncConflictResolution resolutionMode = conflict.getRecommendation();
						switch (resolutionMode) {
							case MergeItems: {
								Log.d(TAG, "Sync conflict; using recommended item: " + conflictItemId);

								// Create (if necessary) and update the item in our local repo.
								if (conflict.getRecommendedItem() != null) {
									// Set modified date to current time
									conflict.getRecommendedItem().setModifiedDate(DateUtility.toIso8601(new Date(), false));

									// If the recommended item carries the new revision number, the item is synced;
									// otherwise it is marked as modified.
									boolean sameRev = Objects.equal(submitResult.getNewRevisionNumber(), conflict.getRecommendedItem().getRevisionNumber());
									doUpdateItem(conflict.getRecommendedItem(), sameRev ? SyncClientItemState.Synced : SyncClientItemState.Modified, syncItemsChanges);
									syncResult.setUploadConflictCount(syncResult.getUploadConflictCount() + 1);
								} else {
									// Unable to create or update item object
									Log.e(TAG, "Failed to patch recommended item.");
									setItemState(conflictItemId, SyncClientItemState.SubmitError);
									syncResult.setUploadErrorCount(syncResult.getUploadErrorCount() + 1);
								}

								break;
							}
							case OverwriteServerItem: {
								Log.d(TAG, "Sync conflict; overwriting server item by setting revision number: " + conflictItemId);

								// Simply set the state back to modified.
								setItemState(conflictItemId, SyncClientItemState.Modified);

								// Store the conflicting item's revision number in our ledger
								// so that when we repost, it'll accept our updates.
								setItemRevisionNumber(conflictItemId, conflict.getConflictingItem() != null ?
										conflict.getConflictingItem().getRevisionNumber() : null);

								syncResult.setUploadConflictCount(syncResult.getUploadConflictCount() + 1);
								break;
							}
							case OverwriteClientItem: {
								Log.d(TAG, "Sync conflict; overwriting client item with conflicting item: " + conflictItemId);
								// Replace existing item with server copy
								if (conflict.getConflictingItem() != null) {
									doUpdateItem(conflict.getConflictingItem(), SyncClientItemState.Synced, syncItemsChanges);
									syncResult.setUploadSuccessCount(syncResult.getUploadSuccessCount() + 1);
								} else {
									// Unable to create or update item object
									Log.e(TAG, "Failed to patch conflicting item.");
									setItemState(conflictItemId, SyncClientItemState.SubmitError);
									syncResult.setUploadErrorCount(syncResult.getUploadErrorCount() + 1);
								}
								break;
							}
							default:
								// Any other recommendation throws inside the transaction, so
								// nothing from this submit result is committed.
								throw new UnsupportedOperationException("Sync conflict resolution type " + conflict.getRecommendation() + " is not supported.");
						}
					}
					else {
						Log.d(TAG, "Sync conflict but modified in the meantime: " + conflictItemId);
						// Leave its state as it is so that it gets uploaded again
						syncResult.setUploadConflictCount(syncResult.getUploadConflictCount() + 1);
					}
				}

				commitTransaction();
			} finally {
				transaction.close();
			}
		} finally {
			connection.close();
		}
		postIntegrateSubmitResult(state);
		// Notify clients of item changes.
		if (reportItems) {
			// Change notifications are sent only when conflicts were reported as changing; errors
			// that remove items through doLosePermission add to syncItemsChanges but are not
			// notified unless reportItems is also true.
			doReportChangedItems(syncItemsChanges);
		}
	}

	@WorkerThread
	protected void preIntegrateSubmitResult(@NonNull SyncSubmitResult<TSyncItem> submitResult, @NonNull WorkState state) {
		// Intentionally blank.
	}

	@WorkerThread
	protected void postIntegrateSubmitResult(@NonNull WorkState state) {
		// Intentionally blank.
	}

	@Override
	@WorkerThread
	protected final @NonNull SyncMilestones getLastKnownMilestonesCore() {
		SyncMilestones result;
		Scope connection = openConnection();
		try {
			result = new SyncMilestones();
			result.setPermissionMilestone(getLastKnownPermissionMilestone());
			result.setItemMilestone(getLastKnownItemMilestone());
		} finally {
			connection.close();
		}
		return result;
	}

	@Override
	@WorkerThread
	protected final void integrateLatestPermissionsCore(@NonNull Iterable<SyncPermission> permissions, @Nullable SyncMilestone newPermissionMilestone, @NonNull SyncClientSyncResult syncResult, @NonNull WorkState state) {
		// Notify any observers about permissions we are about to lose.
		Iterable<String> permissionsToLose = Iterables.transform(Iterables.filter(permissions, SyncPermission.hasPermissionFilter(false)), SyncPermission.toIdTransform());
		boolean reportItems = (Iterables.size(permissionsToLose) != 0);
		if (reportItems) {
			reportChangingItems(permissionsToLose);
		}

		List<SyncItemChange> changedItems = Lists.newArrayList();
		Scope connection = openConnection();
		try {
			// All permissions are processed in a single transaction.
			Scope transaction = beginTransaction();
			try {
				for (SyncPermission permission : permissions) {
					String itemId = permission.id;
					SyncClientItemState currentState = getItemState(itemId);

					if (!permission.getHasAccess()) {
						// No longer have access to this item.
						doLosePermission(itemId, currentState, changedItems, syncResult);
						continue;
					}

					if (currentState != null) {
						// We already have this item.
						Log.d(TAG, "Gained permission to item we already have:" + itemId);
					}
					else {
						// Gained permission to view this item.  We don't have it locally, so record the fact in our ledger
						// so that it gets downloaded.
						Log.i(TAG, "Gained permission to item; creating stub: " + itemId);
						createItem(itemId, SyncClientItemState.NeedsDownload);
					}

					syncResult.setGainedPermissionCount(syncResult.getGainedPermissionCount() + 1);
				}

				// Update the permission milestone.
				if (newPermissionMilestone != null) {
					setLastKnownPermissionMilestone(newPermissionMilestone);
				}

				commitTransaction();
			} finally {
				transaction.close();
			}
		} finally {
			connection.close();
		}

		// Send out notifications for changed items
		if (reportItems) {
			doReportChangedItems(changedItems);
		}
	}

	@Override
	@WorkerThread
	protected final void integrateLatestItemsCore(@NonNull Iterable<? extends SyncItem> rawItems, @Nullable SyncMilestone newItemMilestone, @NonNull SyncClientSyncResult syncResult, @NonNull WorkState state) {
		// Notify outside clients of items we are about to change.
		Iterable<String> itemsToChange = Iterables.transform(rawItems, SyncUtility.transformItemToId());
		boolean reportItems = !Iterables.isEmpty(itemsToChange);
		if (reportItems) {
			reportChangingItems(itemsToChange);
		}

		// Allows items from all changesets to be combined into a single transaction
		List<TSyncItem> allItems = new ArrayList<>(Iterables.size(rawItems));

		// Patches are applied here, against the current state of the database.
		boolean supportsPatching = supportsPatching();
		Scope connection = openConnection();
		try {
			Scope transaction = beginTransaction();
			try {
				for (SyncItem rawItem : rawItems) {
					String itemId = rawItem.getId();
					try {
						PatchableSyncItem patchableItem = (rawItem instanceof PatchableSyncItem ? (PatchableSyncItem) rawItem : null);
						// A patch whose base revision cannot be read or applied is not stored; the
						// item is set to NeedsDownload, or created in that state if absent, so the
						// full item is fetched later.
						if (supportsPatching && patchableItem != null && patchableItem.isPatch()) {
							TSyncItem actualItem = null;
							Long patchFromRevisionNumber = patchableItem.getPatchedRevisionNumber();
							if (patchFromRevisionNumber != null) {
								TSyncItem baseItem;
								baseItem = readItemToPatch(itemId, patchFromRevisionNumber);
								if (baseItem != null) {
									TSyncItem patchedItem = patchableItem.<TSyncItem> applyPatchTo(baseItem);
									if (patchedItem != null) {
										actualItem = patchedItem;
									}
								}
							}

							if (actualItem != null) {
								// Patch was successfully applied.  Include the patched item, not just
								// the patch.
								allItems.add(actualItem);
							}
							else {
								// Patch failure!  Mark the item as needing download so that the
								// complete item is fetched later.
								Log.w(TAG, "Could not process patch for existing item: " + itemId);
								// Checking the state first matters because createItem is for items
								// that do not yet exist.
								if (getItemState(itemId) != null) {
									setItemState(itemId, SyncClientItemState.NeedsDownload);
								}
								else {
									createItem(itemId, SyncClientItemState.NeedsDownload);
								}
								syncResult.setDownloadNeededCount(syncResult.getDownloadNeededCount() + 1);
							}
						}
						else {
							allItems.add((TSyncItem) rawItem);
						}
					} catch (ClassCastException e) {
						Log.e(TAG, "Unsupported item: " + itemId);
						// Updated Locally
						setItemState(itemId, SyncClientItemState.DownloadError);
						syncResult.setDownloadErrorCount(syncResult.getDownloadErrorCount() + 1);
					}
				}
				commitTransaction();
			} finally {
				transaction.close();
			}
		} finally {
			connection.close();
		}

		// The first transaction only resolves patches and has already committed before this hook
		// runs; the items are stored in the second transaction.
		preIntegrateLatestItems(Collections.unmodifiableList(allItems), state);
		List<SyncItemChange> changedItems = Lists.newArrayList();
		// Update the DB with the new items
		Scope updateConnection = openConnection();
		try {
			Scope updateTransaction = beginTransaction();
			try {
				// Store the items, and delete any that have been deleted
				for (SyncItem item : allItems) {
					String itemId = item.getId();
					SyncClientItemState currentState = getItemState(itemId);
					Long currentRevision = getItemRevisionNumber(itemId);

					// Only items in Synced, DownloadError or NeedsDownload state take the server
					// copy; an item in Modified, PendingSync or SubmitError keeps its local
					// changes and is still counted as a download success, so it is uploaded later
					// and resolved through the conflict path instead.
					if (currentState != null && currentState != SyncClientItemState.Synced &&
							currentState != SyncClientItemState.DownloadError &&
							currentState != SyncClientItemState.NeedsDownload) {
						// The item is locally modified; leave it as it is.
						syncResult.setDownloadSuccessCount(syncResult.getDownloadSuccessCount() + 1);
						continue;
					}

					// Process the item
					if (currentState != null) {
						// The item is already in our database.
						if (item.getRevisionNumber() != null && item.getRevisionNumber() >= currentRevision) {
							// Update the item in the repo.
							doUpdateItem((TSyncItem) item, SyncClientItemState.Synced, changedItems);
							syncResult.setDownloadSuccessCount(syncResult.getDownloadSuccessCount() + 1);
						}
						else {
							// We would wind up taking an older revision number.  Something's wacky here.
							Log.e(TAG, "Download error for existing item: " + itemId);
							setItemState(itemId, SyncClientItemState.DownloadError);
							syncResult.setDownloadErrorCount(syncResult.getDownloadErrorCount() + 1);
						}
					}
					else {
						// Item is newly downloaded.
						if (!item.isDeleted()) {
							// The item is first created in state None so doUpdateItem, which calls
							// updateItem on an existing row, can store it as Synced.
							createItem(itemId, SyncClientItemState.None);
							doUpdateItem((TSyncItem) item, SyncClientItemState.Synced, changedItems);
							syncResult.setDownloadSuccessCount(syncResult.getDownloadSuccessCount() + 1);
						}
						else {
							// We know nothing of the deleted item anyway, so just ignore it
							Log.d(TAG, "Deleted item isn't in our database, so we do nothing: " + itemId);
							syncResult.setDownloadSuccessCount(syncResult.getDownloadSuccessCount() + 1);
						}
					}
				}

				// Update the item milestone.  Do this last, in case there are errors in the above
				// operations.
				if (newItemMilestone != null) {
					setLastKnownItemMilestone(newItemMilestone);
				}

				commitTransaction();
			} finally {
				updateTransaction.close();
			}
		} finally {
			updateConnection.close();
		}
		postIntegrateLatestItems(state);
		// Notify clients of item changes.
		if (reportItems) {
			doReportChangedItems(changedItems);
		}
	}

	@WorkerThread
	protected void preIntegrateLatestItems(@NonNull Collection<TSyncItem> rawItems, @NonNull WorkState state) {
		// Intentionally blank
	}

	@WorkerThread
	protected void postIntegrateLatestItems(@NonNull WorkState state) {
		// Intentionally blank
	}

	@Override
	@WorkerThread
	protected final @NonNull Collection<String> getItemsNeedingDownloadCore(@NonNull EnumSet<SyncOptions> options) {
		boolean includePastDownloadErrors = !options.contains(SyncOptions.SkipPastErrors);
		Collection<String> result;
		Scope connection = openConnection();
		try {
			// Copied into a new list so download errors can be appended without changing the
			// collection returned by getItemIdsWithState.
			result = Lists.newArrayList(getItemIdsWithState(SyncClientItemState.NeedsDownload));
			if (includePastDownloadErrors) {
				Collection<String> downloadErrors = getItemIdsWithState(SyncClientItemState.DownloadError);
				if (downloadErrors.size() != 0) {
					result.addAll(downloadErrors);
				}
			}
		} finally {
			connection.close();
		}
		return result;
	}

	@Override
	@WorkerThread
	protected final void deleteItemsNeedingDownloadCore(@NonNull Iterable<String> itemIds) {
		Scope connection = openConnection();
		try {
			Scope transaction = beginTransaction();
			try {
				for (String itemId : itemIds) {
					SyncClientItemState state = getItemState(itemId);
					// Only items still awaiting download are considered, and only those already
					// flagged deleted are removed; others are kept and logged.
					if (state == SyncClientItemState.NeedsDownload || state == SyncClientItemState.DownloadError) {
						if (isItemDeleted(itemId)) {
							Log.w(TAG, String.format("Deleting item needing download: %s", itemId));
							deleteItem(itemId);
						}
						else {
							Log.e(TAG, String.format("Not deleting item marked needing download because it is not marked as deleted: %s", itemId));
						}
					}
				}
				commitTransaction();
			} finally {
				transaction.close();
			}
		} finally {
			connection.close();
		}
	}

	@Override
	@WorkerThread
	protected Collection<String> getSyncedItemIdsCore() {
		Scope connection = openConnection();
		try {
			return getItemIdsWithState(SyncClientItemState.Synced);
		} finally {
			connection.close();
		}
	}

	@Override
	@WorkerThread
	protected TSyncItem getSyncItemCore(String itemId) {
		Scope connection = openConnection();
		try {
			return readItem(itemId);
		} finally {
			connection.close();
		}
	}

	@Override
	@WorkerThread
	protected void repairSyncItemCore(String itemId) {
		Scope connection = openConnection();
		try {
			Scope transaction = beginTransaction();
			try {
				SyncClientItemState state = getItemState(itemId);
				// An existing item is forced to Modified so it is uploaded again; a missing one
				// becomes a NeedsDownload stub so it is fetched.
				if (state != null) {
					Log.e(TAG, "Repair item: " + itemId);
					setItemState(itemId, SyncClientItemState.Modified);
				}
				else {
					Log.e(TAG, "Repair missing item: " + itemId);
					createItem(itemId, SyncClientItemState.NeedsDownload);
				}
				commitTransaction();
			} finally {
				transaction.close();
			}
		} finally {
			connection.close();
		}
	}

	@Override
	protected @Nullable String getServerRevisionCore() {
		Scope connection = openConnection();
		try {
			return readServerRevision();
		} finally {
			connection.close();
		}
	}

	@Override
	protected void setServerRevisionCore(@Nullable String revision) {
		Scope connection = openConnection();
		try {
			writeServerRevision(revision);
		} finally {
			connection.close();
		}
	}

	@Override
	@WorkerThread
	protected void countErrorsCore(@NonNull SyncClientSyncResult syncResult) {
		Scope connection = openConnection();
		try {
			// Counts are added to any already in the result, not replacing them.
			syncResult.setUploadErrorCount(syncResult.getUploadErrorCount() + getItemIdsWithState(SyncClientItemState.SubmitError).size());
			syncResult.setDownloadErrorCount(syncResult.getDownloadErrorCount() + getItemIdsWithState(SyncClientItemState.DownloadError).size());
		} finally {
			connection.close();
		}
	}

	@Override
	@WorkerThread
	protected int countSyncItemStateCore(@NonNull SyncClientItemState state) {
		Scope connection = openConnection();
		try {
			return getItemIdsWithState(state).size();
		} finally {
			connection.close();
		}
	}

/// Private Helpers

	@WorkerThread
	private void doUpdateItem(@NonNull TSyncItem item, @NonNull SyncClientItemState targetState, @NonNull Collection<SyncItemChange> changedItems) {
		String itemId = item.getId();
		boolean wasDeleted = isItemDeleted(itemId);
		boolean isDeleted = item.isDeleted();
		boolean isSynced = (targetState == SyncClientItemState.Synced);

		// When either the old or new version is deleted, a deleted item reaching Synced is removed
		// outright, while any other state keeps the row so the deletion can still be uploaded.
		if (!isDeleted && !wasDeleted) {
			// Neither the new version nor old version was deleted; just give it to the repository implementation.
			Object createHint = updateItemCreateHint(item, targetState);
			SyncItemChange change = new SyncItemChange(itemId, SyncItemChangeKind.Update, createHint);
			changedItems.add(change);
		}
		else {
			if (isDeleted && isSynced) {
				// Permanently delete the item.
				deleteItem(itemId);
			}
			else {
				// Replace the item in the repository.
				updateItem(item, targetState);
			}
			// An Add or Delete change is reported only when the deleted flag flips; a row replaced
			// with the same flag produces no change entry.
			if (wasDeleted != isDeleted) {
				changedItems.add(new SyncItemChange(itemId, wasDeleted ? SyncItemChangeKind.Add : SyncItemChangeKind.Delete));
			}
		}

		// The patch base is refreshed only for stored, non-deleted Synced items, so later patches
		// are built from and applied to the server-confirmed version.
		if (isSynced && !isDeleted && supportsPatching()) {
			// If patching is supported, the base item used for creating patches needs to be updated.
			updateItemToPatch(item);
		}
	}

	@WorkerThread
	private void doLosePermission(@NonNull String itemId, @Nullable SyncClientItemState currentState, @NonNull Collection<SyncItemChange> changedItems, @NonNull SyncClientSyncResult syncResult) {
		if (currentState != null) {
			Log.i(TAG, "Lost permission to item; deleting from database: " + itemId);
			// The deleted flag is read before deleteItem, because afterwards the item no longer
			// exists; items already flagged deleted produce no Delete notification.
			boolean wasDeleted = isItemDeleted(itemId);
			deleteItem(itemId);
			if (!wasDeleted) {
				changedItems.add(new SyncItemChange(itemId, SyncItemChangeKind.Delete));
			}
		}
		else {
			Log.i(TAG, "Lost permission to item we don't have: " + itemId);
		}
		// The lost-permission count grows even when the item was never held locally.
		syncResult.setLostPermissionCount(syncResult.getLostPermissionCount() + 1);
	}

	@WorkerThread
	private void doReportChangedItems(@NonNull Iterable<SyncItemChange> changedItems) {
		// Change notifications are sent out after the transaction has been committed.
		reportChangedItems(changedItems);
		String hint = null;
		// Both overloads are called, first with the change list and then with just the IDs and a
		// null hint.
		reportChangedItems(Iterables.transform(changedItems, SyncUtility.transformItemChangedToId()), hint);
	}

	// If patching is supported, the base item used for creating patches or applying patches needs to be readable.
	@WorkerThread
	protected @Nullable TSyncItem readItemToPatch(@NonNull String itemId, @Nullable Long revisionNumber) {
		return null;
	}

	@WorkerThread
	private @Nullable TSyncItem applyAnyConflictItemPatch(TSyncItem syncItem) {
		PatchableSyncItem patchableItem = (syncItem instanceof PatchableSyncItem ? (PatchableSyncItem) syncItem : null);
		if (patchableItem != null && patchableItem.isPatch()) {
			String itemId = syncItem.getId();
			TSyncItem baseItem = readItem(itemId);
			// The result is null if the patch could not be applied.
			return patchableItem.<TSyncItem> applyPatchTo(baseItem);
		}
		return syncItem;
	}

/// Helpers for implementers

	/**
	 * Opens a connection to a database or similar data store.
	 *
	 * @return a scope whose lifetime defines the lifetime of the connection
	 */
	@WorkerThread
	protected abstract @NonNull Scope openConnection();

	/**
	 * Creates a transaction on the database.
	 * Callers must be within {@linkplain #openConnection() a connection scope}.
	 *
	 * @return a scope whose lifetime defines the lifetime of the transaction
	 *
	 * @see #commitTransaction()
	 */
	@WorkerThread
	protected abstract @NonNull Scope beginTransaction();

	/**
	 * Commits the transaction created by {@link #beginTransaction()}.
	 */
	@WorkerThread
	protected abstract void commitTransaction();

	/**
	 * @return the ID of the database or similar data store
	 */
	@WorkerThread
	protected abstract @NonNull String getDatabaseId();

	/**
	 * @return the ID of the server opposite this client repository
	 */
	@WorkerThread
	protected abstract @NonNull String getServerIdCore();

	/**
	 * Sets the ID of the server that this client repository has data from.
	 * If for some other repository-specific reason this does not really want to be enforced, the
	 * implementation can ignore it, but normally it should store the server ID.
	 * <br/>
	 * Callers are within {@linkplain #openConnection() a repository connection}.
	 *
	 * @param serverId the server ID
	 */
	@WorkerThread
	protected abstract void setServerIdCore(@NonNull String serverId);

	/**
	 * Gets the last known sync milestone for permission changes received.
	 * Callers are within {@linkplain #openConnection() a repository connection}.
	 *
	 * @return The latest milestone, or null if no milestone has been recorded.
	 */
	@WorkerThread
	protected abstract @Nullable SyncMilestone getLastKnownPermissionMilestone();

	/**
	 * Saves the last-known sync milestone.
	 * Callers are within {@linkplain #openConnection() a repository connection}.
	 *
	 * @param milestone The new milestone.
	 */
	@WorkerThread
	protected abstract void setLastKnownPermissionMilestone(@Nullable SyncMilestone milestone);

	/**
	 * Gets the last known sync milestone for items received.
	 * Callers are within {@linkplain #openConnection() a repository connection}.
	 *
	 * @return The latest milestone, or null if no milestone has been recorded.
	 */
	@WorkerThread
	protected abstract @Nullable SyncMilestone getLastKnownItemMilestone();

	/**
	 * Saves the last-known sync milestone.
	 * Callers are within {@linkplain #openConnection() a repository connection}.
	 *
	 * @param milestone The new milestone.
	 */
	@WorkerThread
	protected abstract void setLastKnownItemMilestone(@Nullable SyncMilestone milestone);

	/**
	 * Reads an item from the repository.
	 * Callers are within {@linkplain #openConnection() a repository connection}.
	 *
	 * @param itemId the ID of the item to read
	 * @return The item, or null if not found
	 */
	@WorkerThread
	protected abstract @Nullable TSyncItem readItem(@NonNull String itemId);

	/**
	 * Creates an item that doesn't exist in the repository already in the specified state.
	 * Callers are within {@linkplain #openConnection() a repository connection}.
	 *
	 * @param itemId the ID of the item to create
	 * @param state The sync client state of the item.
	 */
	@WorkerThread
	protected abstract void createItem(@NonNull String itemId, @NonNull SyncClientItemState state);

	/**
	 * Updates an item that already exists in the repository in the specified state.
	 * Callers are within {@linkplain #openConnection() a repository connection}.
	 *
	 * @param item The item to store.
	 * @param state The sync client state of the item.
	 */
	@WorkerThread
	protected abstract void updateItem(@NonNull TSyncItem item, @NonNull SyncClientItemState state);

	/**
	 * Updates the item used to create patches or to apply to when processing a patch sent from the server.
	 * To be called after an item is successfully synced or downloaded.
	 *
	 * Implementations that do not support patches should just be blank.
	 * Callers are within {@linkplain #openConnection() a repository connection}.
	 *
	 * @param item The item in its current state, with changes.
	 */
	@WorkerThread
	protected void updateItemToPatch(@NonNull TSyncItem item) { /* intentionally blank */ }

	/**
	 * Deletes an item and everything associated with it from the repository.
	 * Callers are within {@linkplain #openConnection() a repository connection}.
	 *
	 * @param itemId The ID of the item to delete.
	 */
	@WorkerThread
	protected abstract void deleteItem(@NonNull String itemId);

	/**
	 * Gets whether or not an item is flagged as deleted in the repo.
	 * Callers are within {@linkplain #openConnection() a repository connection}.
	 *
	 * @param itemId The ID of the item to check.
	 * @return True if the item exists and is marked as deleted; false if the item doesn't
	 * exist or is not marked for deletion.
	 */
	@WorkerThread
	protected abstract boolean isItemDeleted(@NonNull String itemId);

	/**
	 * Gets the revision number recorded for the item.
	 * Implementations must return a non-null revision number for any item in the repository.
	 * Callers are within {@linkplain #openConnection() a repository connection}.
	 *
	 * @param itemId The ID of the item to check.
	 * @return The revision number of the item if it exists in the repository; null if the item
	 * isn't in the repository.
	 */
	@WorkerThread
	protected abstract @Nullable Long getItemRevisionNumber(@NonNull String itemId);

	/**
	 * Sets the revision number for an item.
	 * Callers are within {@linkplain #openConnection() a repository connection}.
	 *
	 * @param itemId The ID of the item to update.
	 * @param revisionNumber The new revision number to set.
	 */
	@WorkerThread
	protected abstract void setItemRevisionNumber(@NonNull String itemId, @Nullable Long revisionNumber);

	/**
	 * Performs any necessary operations to reset the database to a pristine state for a new server.
	 * This means deleting all the items and clearing any stored state other than the database ID.
	 * Callers are within {@linkplain #openConnection() a repository connection}.
	 */
	@WorkerThread
	protected abstract void resetAllItemsForNewServer();

	@CallSuper
	@Override
	@WorkerThread
	protected void beginSyncCore() { }

	@CallSuper
	@Override
	@WorkerThread
	protected void endSyncCore() { }

	/**
	 * Notifies interested observers of one or more items about to change.
	 *
	 * <em>VERY IMPORTANT NOTE:</em> This must happen outside of our transactional processing.
	 * There must not be an open database handle when this method is called, but there must
	 * also be no intervening transactions in between this call and the start of processing.
	 *
	 * Note that this is an empty implementation, as the base repository implementation has
	 * no notion of observers.
	 *
	 * @param changedItemIds A list of changed item IDs.
	 */
	@WorkerThread
	protected void reportChangingItems(@NonNull Iterable<String> changedItemIds) {
		// Intentionally blank.
	}

	/**
	 * Notifies interested observers of an item that changed. Note that this is an empty
	 * implementation, as the base repository implementation has no notion of observers.
	 *
	 * <em>VERY IMPORTANT NOTE:</em> This must happen outside of our transactional processing.
	 * There must not be an open database handle when this method is called, but there must
	 * also be no intervening transactions in between this call and the start of processing.
	 *
	 * @param changedItemIds A list of changed item/ref IDs.
	 * @param hint An optional hint if an implementation needs to make a copy of the item in order to notify observers.
	 */
	@WorkerThread
	protected void reportChangedItems(@NonNull Iterable<String> changedItemIds, @Nullable String hint) {
		// Intentionally blank.
	}

	/**
	 * @see #reportChangedItems(Iterable, String)
	 */
	@WorkerThread
	protected void reportChangedItems(@NonNull Iterable<SyncItemChange> changedItems) {
		// Intentionally blank
	}

	/**
	 * Opaquely stores an identifier of the latest version of the server so that it can be
	 * given back later. This can be a null value.
	 *
	 * @param revisionValue
	 * Revision value to store.
	 */
	protected abstract void writeServerRevision(@Nullable String revisionValue);

	/**
	 * Retrieves last value passed to writeServerRevision.
	 *
	 * @return
	 * Revision value previously stored, or null if it has not been set.
	 */
	protected abstract @Nullable String readServerRevision();
}
