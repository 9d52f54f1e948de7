/*
 * Keeps reading plan sync items in the SQLite table ReadingPlanDocuments and connects them to the
 * generic SQLite sync repository through its create, read, update and delete hooks. Before
 * downloaded items are integrated, preIntegrateLatestItems finds plans whose session data is not
 * cached in ReadingPlanSchedules and downloads it through the manager into m_scheduleData.
 * updateItem takes that data per schedule id, and postIntegrateLatestItems clears it. updateItem
 * writes the document row, prunes, reconciles or replaces cached schedule rows, notifies the
 * manager and the document manager, and refreshes the session cache when schedule data may have
 * changed. When Info.NeedsUpgrade is set, sync start pages upgraded plans from a web service
 * through the same integration path.
 */
package com.solvolio.digitallibrary;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument;
import com.solvolio.documents.contracts.readingplan.ReadingPlanScheduleFromSync;
import com.solvolio.documents.contracts.readingplan.ReadingPlanSessionFromSync;
import com.solvolio.documents.contracts.readingplan.ReadingPlanSettings;
import com.solvolio.documents.contracts.readingplan.ReadingPlanSyncItem;
import com.solvolio.documents.contracts.readingplan.ReadingPlansV2V3UpgradeData;
import com.solvolio.documents.contracts.readingplan.SessionInfo;
import com.solvolio.documents.contracts.readingplan.SessionInfoRequest;
import com.solvolio.documents.contracts.readingplan.SessionInfoResponse;
import com.solvolio.sync.client.SyncClientItemState;
import com.solvolio.sync.client.SyncClientSyncResult;
import com.solvolio.sync.client.database.SyncItemChange;
import com.solvolio.sync.client.sqlite.SqliteSyncClientRepository;
import com.solvolio.sync.client.sqlite.SqliteSyncClientRepositoryItemSchema;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.OurFunction;
import com.solvolio.utility.Scope;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.WorkState;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DatabaseUtility;
import com.solvolio.utility.data.CursorUtility;
import com.solvolio.utility.data.IConnector;
import com.solvolio.utility.net.JsonWebServiceRequest;
import com.solvolio.utility.net.WebServiceConnection;
import com.solvolio.utility.net.WebServiceException;

import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class ReadingPlanDocumentSyncClientRepository extends SqliteSyncClientRepository<ReadingPlanSyncItem>
{
	/**
	 * Names the table and the columns that hold each item's id, sync state, revision and deleted
	 * flag; assigned only in the constructor.
	 */
	private SqliteSyncClientRepositoryItemSchema m_itemSchema;
	private final ReadingPlanManager m_manager;
	private final String m_databaseName;
	/**
	 * Downloaded session data, keyed by schedule id and then by resource id. It is null when
	 * nothing was downloaded. Entries are removed as updateItem uses them, and the whole map is
	 * dropped after integration.
	 */
	private Map<String, Map<String, SessionInfoResponse>> m_scheduleData;

	public ReadingPlanDocumentSyncClientRepository(ReadingPlanManager manager, String databaseName)
	{
		m_manager = manager;
		m_databaseName = databaseName;
		m_itemSchema = new SqliteSyncClientRepositoryItemSchema("ReadingPlanDocuments", "DocumentId", "SyncState", "SyncRevision", "IsDeleted");
	}

	@Override
	public String getDatabaseName()
	{
		return m_databaseName;
	}

	@Override
	protected void beginSyncCore()
	{
		// The base setup runs before the upgrade check, so the upgrade's integrateLatestItems call
		// runs inside a started sync.
		super.beginSyncCore();
		Scope scope = openConnection();
		if (getConnector().executeScalar("select NeedsUpgrade from Info",
				CursorUtility.toIntegerScalar()) == 1)
		{
			// NeedsUpgrade is cleared only when the whole upgrade succeeds, so a failed upgrade
			// runs again at the next sync start.
			if (upgradeToV3())
				getConnector().executeNonQuery("update Info set NeedsUpgrade = 0");
		}
		scope.close();
	}

	@Override
	protected void raiseItemModified()
	{
		super.raiseItemModified();
	}

	@Override
	protected IConnector createConnector()
	{
		return m_manager.getDatabaseProvider().createConnector();
	}

	@Override
	protected SqliteSyncClientRepositoryItemSchema getItemSchema()
	{
		return m_itemSchema;
	}

	@Override
	protected void createItem(String itemId, SyncClientItemState itemState)
	{
		// The placeholder row starts with an empty title and IsDeleted = 1, so isItemDeleted
		// reports it as deleted until an update writes the real flag.
		getConnector().executeNonQuery("insert into ReadingPlanDocuments (DocumentId, Title, HasUserEditedTitle, SyncState, IsDeleted) values (?, '', 0, ?, 1)",
				itemId, itemState.getValue());
		m_manager.submitNewReadingPlanToChangeLog(itemId);
	}

	@Override
	protected ReadingPlanSyncItem readItem(String itemId)
	{
		return readItem(itemId, getConnector());
	}

	@Override
	protected void updateItem(ReadingPlanSyncItem item, SyncClientItemState itemState)
	{
		// Takes the downloaded data for this item's schedule, or null. The entry is then removed
		// so later items with the same schedule id do not rewrite it.
		Map<String, SessionInfoResponse> scheduleResourceData = m_scheduleData != null ? m_scheduleData.get(item.getSchedule().id) : null;
		updateItem(getConnector(), item, itemState, scheduleResourceData);
		if(m_scheduleData != null && item.getSchedule().id != null)
			m_scheduleData.remove(item.getSchedule().id);
	}

	/**
	 * Column indexes in the cursor follow the select list. Sessions is not in that list; it is
	 * read with readLargeStringScalerHack, and only when ScheduleId is non-empty. If that read
	 * fails, the sessions are parsed from null.
	 */
	protected ReadingPlanSyncItem readItem(final String itemId, final IConnector connection)
	{
		return connection.executeScalar("select IsDeleted, SyncRevision, ModifiedDate, Title, HasUserEditedTitle, Settings, ScheduleId, GroupId from ReadingPlanDocuments where DocumentId = ?",
			new OurFunction<Cursor, ReadingPlanSyncItem>()
			{
				@Override
				public ReadingPlanSyncItem apply(Cursor cursor)
				{
					//will be null when unscheduled
					String scheduleId = cursor.getString(6);
					ReadingPlanScheduleFromSync schedule = null;
					if(!StringUtility.isNullOrEmpty(scheduleId))
					{
						StringBuilder sessionBuilder = new StringBuilder();
						if(!CursorUtility.readLargeStringScalerHack(connection, sessionBuilder, "Sessions", "ReadingPlanDocuments", "DocumentId = ?", itemId))
							sessionBuilder = null;
						List<ReadingPlanSessionFromSync> sessions = JsonUtility.fromJson(sessionBuilder != null ? sessionBuilder.toString() : null, ReadingPlanSessionFromSync.ReadingPlanSessionsTypeReference);
						ReadingPlanManager.PostProcessFixSessionsEmptyReadings(sessions);
						schedule = new ReadingPlanScheduleFromSync(scheduleId, sessions);
					}

					// The arguments map IsDeleted (nonzero means deleted), SyncRevision (may be
					// null), ModifiedDate, Title, HasUserEditedTitle and GroupId (index 7).
					// Settings (index 5) is parsed from JSON.
					return new ReadingPlanSyncItem(itemId, cursor.getInt(0) != 0, CursorUtility.getLongOrNull(cursor, 1), cursor.getString(2), cursor.getString(3), cursor.getInt(4) != 0, cursor.getString(7), JsonUtility.fromJson(cursor.getString(5), ReadingPlanSettings.class), schedule);
				}
			}, itemId);
	}

	/**
	 * Writes a plan as Modified outside a sync pass. The single downloaded schedule is keyed by
	 * the plan's resource id, or by null when the plan has no settings, which updateItem stores as
	 * an empty ResourceId. Returns true whenever updateItem does not throw.
	 */
	boolean saveSyncItem(IConnector connection, ReadingPlanSyncItem plan, SessionInfoResponse scheduleData)
	{
		Map<String, SessionInfoResponse> scheduleMap = null;
		if(scheduleData != null)
		{
			scheduleMap = Maps.newHashMap();
			scheduleMap.put(plan.getSettings() != null ? plan.getSettings().resourceId : null, scheduleData);
		}
		updateItem(connection, plan, SyncClientItemState.Modified, scheduleMap);
		return true;
	}

	@Override
	protected void preIntegrateLatestItems(Collection<ReadingPlanSyncItem> items, WorkState workState)
	{
		// Reset first, so data from an earlier pass is never applied when this pass requests
		// nothing.
		m_scheduleData = null;

		List<SessionInfoRequest> requests = Lists.newArrayList();
		Scope scope = openConnection();
		try
		{
			// Only the cache lookups run inside this transaction. The network download happens
			// after both the transaction and the connection are closed.
			com.solvolio.utility.Scope transactionScope = beginTransaction();
			try
			{
				for (ReadingPlanSyncItem item : items)
				{
					if (item.getSchedule() == null)
						item.setSchedule(new ReadingPlanScheduleFromSync());

					//Undeleted plans and has an id
					if (!item.isDeleted() && item.getSchedule().id != null)
					{
						// Plans without settings use "" as their resource id, the same value
						// updateItem stores for a null map key. This lets the count query find
						// their cached rows.
						String resourceId = item.getSettings() != null ? item.getSettings().resourceId : "";

						//Check if the plan has cached session data
						if (getConnector().executeScalar("select count(*) from ReadingPlanSchedules where DocumentId = ? and ScheduleId = ? and ResourceId = ?",
								CursorUtility.toIntegerScalar(), item.getId(), item.getSchedule().id, resourceId) == 0)
						{
							//has no cached data, so request and add it to the list of items
							requests.add(new SessionInfoRequest(resourceId, item.getSchedule().id, item.getId(), item.getRevisionNumber()));
						}

						//Need to also check status
						String statusResourceId = getConnector().executeScalar("select ResourceId from ReadingPlanStatus where SyncId = ? and IsDeleted = 0",
								CursorUtility.toStringScalar(), item.getSchedule().id);
						// A second request covers the resource named by the plan's non-deleted
						// status row when that resource is not cached. For example, with settings
						// resource A cached and status resource B uncached, one request for B is
						// added.
						if (statusResourceId != null &&
								getConnector().executeScalar("select count(*) from ReadingPlanSchedules where DocumentId = ? and ScheduleId = ? and ResourceId = ?",
										CursorUtility.toIntegerScalar(), item.getId(), item.getSchedule().id, statusResourceId) == 0)
						{
							//has no cached data, so request and add it to the list of items
							requests.add(new SessionInfoRequest(statusResourceId, item.getSchedule().id, item.getId(), item.getRevisionNumber()));
						}
					}
				}
				commitTransaction();
			}
			finally
			{
				transactionScope.close();
			}
		}
		finally
		{
			scope.close();
		}

		//If we have any items, download the schedule data
		if (requests.size() != 0)
			m_scheduleData = m_manager.downloadDataForSchedules(requests);
	}

	@Override
	protected void postIntegrateLatestItems(WorkState state)
	{
		// Dropped after integration, so any unused downloads do not carry into the next pass.
		m_scheduleData = null;
	}

	@Override
	protected void deleteItem(String itemId)
	{
		// Uses a new connector from the database provider instead of getConnector, and closes it
		// in the finally block.
		com.solvolio.utility.data.IConnector connector = m_manager.getDatabaseProvider().createConnector();
		try
		{
			// The schedule id must be read before the document row is deleted, because it selects
			// which cached schedule rows to remove.
			String scheduleId = connector.executeScalar("select ScheduleId from ReadingPlanDocuments where DocumentId = ?", CursorUtility.toStringScalar(), itemId);
			//Delete row first
			if(!StringUtility.isNullOrEmpty(scheduleId))
				connector.executeNonQuery("delete from ReadingPlanSchedules where DocumentId = ? and ScheduleId = ?", itemId, scheduleId);
			connector.executeNonQuery("delete from ReadingPlanDocuments where DocumentId = ?", itemId);
			connector.executeNonQuery("delete from ReadingPlanSummaryCache where Id = ?", itemId);
		}
		finally
		{
			connector.close();
		}
	}

	@Override
	protected void reportChangedItems(Iterable<SyncItemChange> changedItems)
	{
		List<String> ids = Lists.newArrayList();
		for (SyncItemChange change : changedItems)
		{
			ids.add(change.getId());
		}
		// All changed ids go to the manager in a single call, not one call per item.
		m_manager.processDocumentSyncUpdates(ids);
	}

	@Override
	protected boolean isItemDeleted(String itemId)
	{
		// Any nonzero IsDeleted value counts as deleted.
		return getConnector().executeScalar("select IsDeleted from ReadingPlanDocuments where DocumentId = ?",
				CursorUtility.toIntegerScalar(), itemId) != 0;
	}

	@Override
	protected void endSyncCore()
	{
		m_manager.onSyncFinished();
	}

	/**
	 * Inserts the same placeholder as createItem and returns the new row's local Id, which
	 * updateItem then uses as the key for its update. It also records the plan in the manager's
	 * change log as modified.
	 */
	private long createDocumentRecord(String documentId, SyncClientItemState itemState)
	{
		ContentValues values = new ContentValues();
		values.put("DocumentId", documentId);
		values.put("Title", "");
		values.put("HasUserEditedTitle", false);
		values.put("SyncState", itemState.getValue());
		values.put("IsDeleted", true);
		long id = getConnector().getConnection().insert("ReadingPlanDocuments", null, values);
		m_manager.submitModifiedReadingPlanToChangeLog(documentId);
		return id;
	}

	/**
	 * The precondition is a non-null modified date. The method finds or creates the row, adjusts
	 * cached schedule rows, stores any downloaded data, updates the row, and then may refresh the
	 * current session cache.
	 */
	private void updateItem(IConnector connection, ReadingPlanSyncItem item, SyncClientItemState itemState, Map<String, SessionInfoResponse> scheduleData)
	{
		if (item.getModifiedDate() == null)
			throw new IllegalArgumentException("Sync item modified date must not be null");
		boolean needsIndex = false;
		boolean scheduleDataMayHaveChanged = false;
		long id;
		// If no row exists, a Synced placeholder is created and needsIndex is set. The change-log
		// submission at the end is then skipped, because createDocumentRecord already made one.
		Cursor cursor = connection.executeReader("select Id, ScheduleId, Settings from ReadingPlanDocuments where DocumentId = ?", getItemDatabaseId(item.getId()));
		String oldScheduleId = null;
		String oldResourceId = null;
		try
		{
			if (cursor.moveToFirst())
			{
				id = cursor.getLong(0);
				oldScheduleId = cursor.getString(1);
				String oldSettings = cursor.getString(2);
				if (!StringUtility.isNullOrEmpty(oldSettings))
					oldResourceId = JsonUtility.fromJson(oldSettings, ReadingPlanSettings.class).resourceId;
			}
			else
			{
				id = createDocumentRecord(item.getId(), SyncClientItemState.Synced);
				needsIndex = true;
			}
		}
		finally
		{
			DatabaseUtility.closeQuietly(cursor);
		}

		// Runs only when both old ids are known and either one changed; this branch reads
		// item.getSettings().resourceId. Example: old schedule S1 with resource A; the item now
		// has S2 and A, and the status resource is B. Cache rows are then kept only for S2 with
		// resource A or B.
		if (oldScheduleId != null && oldResourceId != null && (!oldScheduleId.equals(item.getSchedule().id) || !oldResourceId.equals(item.getSettings().resourceId)))
		{
			//The change is actually a delete -- make sure the reading plan is started not completed
			String statusResourceId = connection.executeScalar("select ResourceId from ReadingPlanStatus where SyncId = ? and IsDeleted = 0",
					CursorUtility.toStringScalar(), item.getSchedule().id);
			//We have a status - delete everything not that resource and not that plan
			if (statusResourceId != null)
			{
				connection.executeNonQuery("delete from ReadingPlanSchedules where DocumentId = ? and (ScheduleId != ? or ResourceId not in (?, ?))",
						item.getId(), item.getSchedule().id, item.getSettings().resourceId, statusResourceId);
			}
			//Not started or completed -- just delete the plan
			else
			{
				connection.executeNonQuery("delete from ReadingPlanSchedules where DocumentId = ? and (ScheduleId != ? or ResourceId != ?)",
						item.getId(), item.getSchedule().id, item.getSettings().resourceId);
			}
		}
		//We have a schedule and a schedule id
		else if (item.getSchedule() != null && item.getSchedule().id != null)
		{
			//Only loop through the scheduleData for the given schedule id
			Cursor cursor2 = connection.executeReader("select Id, ProcessedSessions from ReadingPlanSchedules where DocumentId = ? and ScheduleId = ?",
					item.getId(), item.getSchedule().id);
			try
			{
				while (cursor2.moveToNext())
				{
					long updateId = cursor2.getLong(0);
					SessionInfoResponse scheduleResource = JsonUtility.fromJson(cursor2.getString(1), new TypeReference<SessionInfoResponse>() { });
					//Now we need to compare the sessions from the plan and the cache
					//If they differ, we are going to update the cache with the sync item's data
					boolean save = false;

					//If the sessions have different lengths, we have a problem
					List<SessionInfo> cachedSessions = scheduleResource.sessions;
					List<ReadingPlanSessionFromSync> syncSessions = item.getSchedule().sessions;
					// A count mismatch only logs, and that cached row is left as it is.
					if (cachedSessions.size() != syncSessions.size())
					{
						Log.e("ReadingPlanDocumentSyncClientRepository", "ReadingPlanSchedule sessions changed for session: " + item.getSchedule().id);
						continue;
					}

					//All the sessions are appropriately matched up, so lets see if there are date discrepancies
					for (int i = 0; i < syncSessions.size(); i++)
					{
						ReadingPlanSessionFromSync syncSession = syncSessions.get(i);
						SessionInfo cachedSession = cachedSessions.get(i);
						// If cached session 3 has a date that differs from sync session 3, the
						// cached date is overwritten. The row is then saved, and the session cache
						// refresh is forced.
						if (!cachedSession.date.equals(syncSession.date))
						{
							cachedSession.date = syncSession.date;
							scheduleDataMayHaveChanged = true;
							save = true;
						}
					}

					//If we detected a change, update the cache
					if (save)
					{
						// The row's ResourceIds column is rebuilt from the edited response as a
						// comma-joined list, written together with the new JSON.
						String uniqueResourceIds = Joiner.on(",").join(scheduleResource.getUniqueResourceIds());
						connection.executeNonQuery("update ReadingPlanSchedules set ProcessedSessions = ?, ResourceIds = ? where Id = ?",
								JsonUtility.toJson(scheduleResource), uniqueResourceIds, updateId);
					}
				}
			}
			finally
			{
				DatabaseUtility.closeQuietly(cursor2);
			}
		}

		//Process any pending items
		if (scheduleData != null)
		{
			// Cached rows are replaced, not merged. Both the delete and the insert use the map
			// key.
			for(String resourceId : scheduleData.keySet())
			{
				SessionInfoResponse scheduleResource = scheduleData.get(resourceId);
				// A null resource key is stored as "", which matches the empty resource id that
				// preIntegrateLatestItems checks for plans without settings.
				String uniqueResourceIds = Joiner.on(",").join(scheduleResource.getUniqueResourceIds());
				//Always delete the previous cache before readding it
				connection.executeNonQuery("delete from ReadingPlanSchedules where DocumentId = ? and ScheduleId = ? and ResourceID = ?",
						item.getId(), item.getSchedule().id, resourceId != null ? resourceId : "");
				connection.executeNonQuery("insert into ReadingPlanSchedules (DocumentId, ScheduleId, ResourceId, ResourceIds, ProcessedSessions) values (?, ?, ?, ?, ?)",
						item.getId(), item.getSchedule().id, resourceId != null ? resourceId : "", uniqueResourceIds, JsonUtility.toJson(scheduleResource));
			}
		}

		// The row is updated by its local Id. The row found or created above is the one written,
		// even on the placeholder path.
		ContentValues values = new ContentValues();
		values.put("Title", StringUtility.emptyIfNull(item.getTitle()));
		values.put("HasUserEditedTitle", item.isHasUserEditedTitle());
		values.put("ScheduleId", item.getSchedule() != null ? item.getSchedule().id : null);
		values.put("Settings", item.getSettings() != null ? JsonUtility.toJson(item.getSettings()) : null);
		//We need to save sessions to the sync table since we can have reading plans in the sync table that don't show up in the user's library
		values.put("Sessions", item.getSchedule() != null ? JsonUtility.toJson(item.getSchedule().sessions) : null);
		values.put("GroupId", item.getGroupId());
		values.put("SyncState", itemState.getValue());
		values.put("IsDeleted", item.isDeleted());
		values.put("ModifiedDate", item.getModifiedDate());
		// A row count other than one only logs an error; the method goes on.
		if (connection.getConnection().update("ReadingPlanDocuments", values, "Id = ?", new String[] { String.valueOf(id) }) != 1)
			Log.e("ReadingPlanDocumentSyncClientRepository", "Unable to update sync item");

		// If the item has a revision number update it too
		if (item.getRevisionNumber() != null && item.getRevisionNumber() != -1)
		{
			connection.executeNonQuery("update ReadingPlanDocuments set SyncRevision = ? where Id = ?",
					item.getRevisionNumber(), id);
			if(connection.changes() != 1)
				throw new UnsupportedOperationException("Unable to update sync item");
		}

		// Notify we have new changes for pushing up
		if (!needsIndex)
			m_manager.submitModifiedReadingPlanToChangeLog(item.getId());

		// Runs on every update, creating or refreshing the document entry under the plan's id and
		// title.
		CommonLogosServices.getDocumentManager().createOrUpdateDocument(ReadingPlanDocument.getDocumentKind(), item.getId(), item.getTitle(), null);

		// The current session data is recached when a date changed, when a schedule was added,
		// when the schedule or resource changed, or when sessions exist but
		// ReadingPlanSummaryCache has no row. Example: a first update with schedule S1 has no old
		// id, so it triggers.
		if (scheduleDataMayHaveChanged ||
				(oldScheduleId == null && item.getSchedule() != null && item.getSchedule().id != null) ||
				(oldScheduleId != null && !oldScheduleId.equals(item.getSchedule().id)) ||
				(oldResourceId != null && !oldResourceId.equals(item.getSettings().resourceId)) ||
				(item.getSchedule() != null && item.getSchedule().sessions != null && item.getSchedule().sessions.size() != 0 &&
						connection.executeScalar("select Id from ReadingPlanSummaryCache where Id = ?", CursorUtility.toStringScalar(), item.getId()) == null))
		{
			m_manager.cacheCurrentSessionData(item.getId(), connection);
		}
	}

	/**
	 * Pages through the upgrade service 100 plans at a time, starting at offset, until at least
	 * limit plans are gathered or a page comes back empty. A web error ends the loop, and the
	 * plans gathered so far are returned, or null when none were gathered. The result can exceed
	 * limit by up to one page.
	 */
	private List<ReadingPlanSyncItem> getUpgradedReadingPlans(int offset, int limit)
	{
		int pageSize = 100;
		List<ReadingPlanSyncItem> readingPlans = Lists.newArrayList();
		boolean done = false;

		do
		{
			WebServiceConnection connection = null;
			URI uri = URI.create(ReadingPlanManager.UPGRADE_URI + "?offset=" + offset + "&limit=" + pageSize);
			try
			{
				connection = WebServiceConnection.open(uri);
				ReadingPlansV2V3UpgradeData content = JsonWebServiceRequest.create(connection, ReadingPlansV2V3UpgradeData.class).getJsonResponse().getJsonContent();

				readingPlans.addAll(content.plans);
				// The offset moves past the plans just returned, so the next request starts right
				// after them.
				offset+= content.plans.size();

				if (readingPlans.size() >= limit || content.plans.size() == 0)
					done = true;
			}
			catch (WebServiceException e)
			{
				Log.e("ReadingPlanDocumentSyncClientRepository", "Error retrieving upgraded plans", e);
				if (readingPlans.isEmpty())
					return null;
				done = true;
			}
			finally
			{
				if (connection != null)
					connection.close();
			}
		}
		while (!done);

		return readingPlans;
	}

	/**
	 * Integrates upgraded plans in batches. The offset moves only after a batch integrates without
	 * download or upload errors. The loop stops on a failed fetch, on an error, or on an empty
	 * batch. Example with 250 plans: batches of 100, 100 and 50, then an empty batch ends the loop
	 * with true.
	 */
	private boolean upgradeToV3()
	{
		boolean success = true;
		int offset = 0;
		int pageSize = 100;

		do
		{
			success = true;
			List<ReadingPlanSyncItem> items = getUpgradedReadingPlans(offset, pageSize);
			// Null means the first page of this batch failed to download, so the upgrade is
			// reported as failed and retried at the next sync start.
			if (items == null)
			{
				success = false;
				break;
			}
			SyncClientSyncResult syncResult = new SyncClientSyncResult();
			integrateLatestItems(items, getLastKnownItemMilestone(), syncResult, WorkState.NONE);
			if (syncResult.getDownloadErrorCount() != 0 || syncResult.getUploadErrorCount() != 0)
				success = false;

			if (success)
				offset += items.size();
			else
				Log.w("ReadingPlanDocumentSyncClientRepository", "Unable to upgrade to reading plans v3");

			// An empty batch means every plan was integrated. This break is the only exit that
			// keeps success true.
			if (items.size() == 0)
				break;
		}
		while (success);

		return success;
	}

	@Override
	public String getUserReadableName()
	{
		return ApplicationUtility.getApplicationContext().getString(R.string.reading_plan_documents);
	}

	@Override
	protected String getDefaultSyncInfoTableName()
	{
		return "DocumentSyncInfo";
	}

	@Override
	public String getSyncItemName()
	{
		return "ReadingPlans";
	}
}
