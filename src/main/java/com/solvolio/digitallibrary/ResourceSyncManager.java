/*
 * Keeps a local SQLite table of the resources the user has marked for download and connects it to
 * the generic sync client, so those choices are sent to and received from a web sync service. The
 * single shared instance opens its database when the class loads. initialize() should then be
 * called so that any sync rows still held in the resource manager's database are merged in. Local
 * edits write rows in the Modified state and ask registered listeners to sync. The inner
 * repository maps sync items to and from the same rows and passes changes received from the server
 * on to ResourceManagerChangedListener instances.
 */
package com.solvolio.digitallibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.R;
import com.solvolio.digitallibrary.mobileresources.MobileResourcesSyncItem;
import com.solvolio.sync.SyncLatestItemsResult;
import com.solvolio.sync.SyncMilestones;
import com.solvolio.sync.SyncRequestedListenerManager;
import com.solvolio.sync.SyncSubmitResult;
import com.solvolio.sync.client.ISyncClientComponentsProvider;
import com.solvolio.sync.client.SyncClientComponents;
import com.solvolio.sync.client.SyncClientItemState;
import com.solvolio.sync.client.database.SyncItemChange;
import com.solvolio.sync.client.database.SyncItemChangeKind;
import com.solvolio.sync.client.sqlite.SqliteSyncClientRepository;
import com.solvolio.sync.client.sqlite.SqliteSyncClientRepositoryItemSchema;
import com.solvolio.sync.webservice.JsonSyncService;
import com.solvolio.utility.DateUtility;
import com.solvolio.utility.OurFunction;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.data.CursorUtility;
import com.solvolio.utility.data.IConnector;

import java.util.Date;
import java.util.List;
import java.util.Set;

public final class ResourceSyncManager implements ISyncClientComponentsProvider
{
	public static ResourceSyncManager getInstance()
	{
		return s_instance;
	}

	/**
	 * Created when the class loads. The constructor's use of TAG works even though TAG is declared
	 * later, because TAG is a compile-time constant.
	 */
	private static final ResourceSyncManager s_instance = new ResourceSyncManager();

	public interface ResourceManagerChangedListener
	{
		/**
		 * The iterable is a lazy view over the sync's change list, so each pass over it builds new
		 * ResourceChangedInfo objects.
		 */
		void onDownloadStateChanged(Iterable<ResourceChangedInfo> resourceChangedInfoList);
	}

	public void initialize()
	{
		// Merges rows from the resource manager's database into this one, so it should run before
		// the sync table is read or synced.
		migrateSyncTable();
	}

	/**
	 * Immutable pairing of a resource id with the kind of change the sync applied to it.
	 */
	public static final class ResourceChangedInfo
	{
		public final String resourceId;
		public final SyncItemChangeKind state;

		public ResourceChangedInfo(final String resourceId, final SyncItemChangeKind state)
		{
			this.resourceId = resourceId;
			this.state = state;
		}
	}

	/**
	 * Creates the singleton, opening its database and requesting a sync whenever the
	 * resource manager reports a change.
	 */
	private ResourceSyncManager()
	{
		Log.i(TAG, "Creating ResourceSyncManager singleton");

		final Context context = ApplicationUtility.getApplicationContext();
		m_dbHelper = new ResourceSyncManagerDatabaseHelper(context);
		m_dbConnector = new ConnectorProvider(m_dbHelper);
		// m_db stays open for the manager's lifetime and serves its own queries; the sync
		// repository creates its own connectors through the same provider.
		m_db = m_dbConnector.createConnector();
		m_changedListeners = Sets.newHashSet();

		// Every change reported by the resource manager asks all sync-requested listeners to sync,
		// including the repository once it has been registered. The sender passed on is this
		// anonymous Runnable, not the manager.
		ResourceManager.getInstance().addListener(new Runnable()
		{
			@Override
			public void run()
			{
				m_syncListeners.notifySyncRequested(this);
			}
		});
	}

	@Override
	protected void finalize() throws Throwable
	{
		try
		{
			Log.i(TAG, "Finalizing ResourceSyncManager singleton");

			// Closes in reverse order of creation: first the connector, then its provider, then
			// the helper that owns the SQLite file.
			m_db.close();
			m_dbConnector.close();
			m_dbHelper.close();
		}
		finally
		{
			super.finalize();
		}
	}

	/**
	 * Adds every installed resource that is missing from the list of synced downloaded resources
	 * back into that list, and requests a sync if anything was added.
	 */
	public void overrideV6SyncedResources(Set<String> installedResourceIds)
	{
		// Only rows with IsDeleted 0 are read, so an installed resource whose row is flagged
		// deleted counts as missing and is restored.
		Cursor cursor = m_dbHelper.getSyncedResourcesForDownload(m_db.getConnection());
		Set<String> syncedResourceIds = Sets.newHashSetWithExpectedSize(cursor.getCount());
		while (cursor.moveToNext())
		{
			syncedResourceIds.add(cursor.getString(0));
		}
		cursor.close();

		// Sets.difference returns a live view; neither set changes inside the loop. Example:
		// installed {A,B,C} and synced {B} give A and C.
		Set<String> missingResourceIds = Sets.difference(installedResourceIds, syncedResourceIds);
		for (String resourceId : missingResourceIds)
		{
			Log.i(TAG, "Adding " + resourceId + " back into list of synced downloaded resources");
			createForManuallyDownloadedResource(resourceId);
		}
		// createForManuallyDownloadedResource does not request a sync itself, so one request here
		// covers all the rows added.
		if (!missingResourceIds.isEmpty())
		{
			m_syncListeners.notifySyncRequested(this);
		}
	}

	public void addResourceManagerChangedListener(ResourceManagerChangedListener listener)
	{
		// Guarded by the set's own monitor because notifyChangedListeners iterates it under the
		// same lock; adding the same listener twice keeps a single copy.
		synchronized (m_changedListeners)
		{
			m_changedListeners.add(listener);
		}
	}

	public Integer getUpgradedVersion()
	{
		if (m_closed)
		{
			throw new IllegalStateException();
		}
		// Returns the version that the helper's onUpgrade saw, or null if no upgrade has run on
		// this helper.
		return m_dbHelper.getUpgradedVersion();
	}

	public boolean getHasInitialSync()
	{
		Preconditions.checkState(!m_closed);
		synchronized (m_hasSyncedLock)
		{
			// Only a true result is cached. While the flag is null or false, every call asks the
			// repository again, so the result turns true after the first sync that records an item
			// milestone. m_syncRepository must already exist, which initializeSyncClientComponents
			// ensures.
			if (m_hasSynced == null || !m_hasSynced)
			{
				SyncMilestones milestones = m_syncRepository.getLastKnownMilestones();
				m_hasSynced = (milestones != null
								&& milestones.getItemMilestone() != null);
			}
		}
		return m_hasSynced;
	}

	public void createForManuallyDownloadedResource(String resourceId)
	{
		Log.d(TAG, "createForManuallyDownloadedResource(" + resourceId + ")");
		SQLiteDatabase database = m_dbHelper.getWritableDatabase();
		// "replace into" deletes any row with this primary key and inserts a new one, so a row
		// flagged deleted returns as not deleted. The revision is read before the statement runs
		// and is kept; a resource with no row gets 0.
		database.execSQL("replace into SyncResources " +
				"(ResourceId, IsDeleted, SyncState, Modified, SyncRevision) " +
				"values (?, 0, ?, ?, ?)", new Object[] {
			resourceId,
			SyncClientItemState.Modified.getValue(),
			DateUtility.toIso8601(new Date(), false),
			getSyncRevision(resourceId) });
	}

	public void deleteForManuallyDownloadedResource(String resourceId)
	{
		Log.d(TAG, "deleteForManuallyDownloadedResource(" + resourceId + ")");
		SQLiteDatabase database = m_dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The row is only flagged, not removed, so the deletion can still be sent to the server;
		// the Modified state queues it for the next sync.
		values.put(ResourceSyncManagerDatabaseHelper.IN_SyncResources_IsDeleted, 1);
		values.put(ResourceSyncManagerDatabaseHelper.IN_SyncResources_SyncState, SyncClientItemState.Modified.getValue());
		int rowsUpdated = database.update(
			ResourceSyncManagerDatabaseHelper.TN_SyncResources,
			values,
			ResourceSyncManagerDatabaseHelper.IN_SyncResources_ResourceId + "=?",
			new String[] { resourceId });
		// When no row matches, the resource was never recorded and there is nothing to sync.
		if (rowsUpdated > 0)
		{
			m_syncListeners.notifySyncRequested(this);
		}
	}

	public List<String> getSyncedItemsToDownload()
	{
		// Lists only rows with IsDeleted 0, in the order SQLite returns them.
		Cursor cursor = m_dbHelper.getSyncedResourcesForDownload(m_db.getConnection());
		List<String> resourceIds = Lists.newArrayListWithCapacity(cursor.getCount());
		while (cursor.moveToNext())
		{
			resourceIds.add(cursor.getString(0));
		}
		cursor.close();
		return resourceIds;
	}

	public void addSyncRequestedListener(SyncRequestedListenerManager.SyncRequestedListener listener)
	{
		m_syncListeners.addListener(listener);
	}

	@Override
	public List<SyncClientComponents> initializeSyncClientComponents()
	{
		// The repository is created on the first call and reused afterwards. Registering it as a
		// listener lets local edits and resource-manager changes mark it as having modified items.
		if (m_syncRepository == null)
		{
			m_syncRepository = new MobileResourcesSyncClientRepository(m_dbConnector);
			addSyncRequestedListener(m_syncRepository);
		}

		// Anonymous TypeReference subclasses keep the full generic type at runtime, which lets
		// Jackson deserialize responses into results that hold MobileResourcesSyncItem.
		JsonSyncService.TypeReferenceFactory<MobileResourcesSyncItem> typeFactory =
				new JsonSyncService.TypeReferenceFactory<MobileResourcesSyncItem>()
		{
			@Override
			public TypeReference<SyncLatestItemsResult<MobileResourcesSyncItem>> getLatestItemsType()
			{
				return new TypeReference<SyncLatestItemsResult<MobileResourcesSyncItem>>(){};
			}

			@Override
			public TypeReference<SyncSubmitResult<MobileResourcesSyncItem>> getSubmitItemsType()
			{
				return new TypeReference<SyncSubmitResult<MobileResourcesSyncItem>>(){};
			}
		};
		// The endpoint is specific to the app registration, so the registration id goes into the
		// URL path. A new service is built on every call, while the repository is shared between
		// calls.
		int appRegistrationId = CommonLogosServices.getRegistrationManager().getAppRegistrationId();
		String syncUrl = String.format("https://librarycatalogapi.example/mobile/v1/deviceapps/%s/sync", appRegistrationId);
		Log.d(TAG, "Resource Manager Sync URL: " + syncUrl);
		JsonSyncService syncService = new JsonSyncService<MobileResourcesSyncItem>(
				Uri.parse(syncUrl),
				m_syncRepository.getClientId(),
				typeFactory);
		return Lists.newArrayList(new SyncClientComponents(m_syncRepository, syncService));
	}

	private int getSyncRevision(String resourceId)
	{
		Integer revision = m_db.executeScalar(
			"select " + ResourceSyncManagerDatabaseHelper.IN_SyncResources_SyncRevision +
				" from " + ResourceSyncManagerDatabaseHelper.TN_SyncResources +
				" where " + ResourceSyncManagerDatabaseHelper.IN_SyncResources_ResourceId + "=?",
			CursorUtility.toIntegerScalar(), resourceId);
		// Null comes back both when no row exists and when the column is null; either case maps to
		// revision 0.
		return (revision == null) ? 0 : revision;
	}

	private void notifyChangedListeners(Iterable<SyncItemChange> changes)
	{
		// Lazy view: each listener's iteration rebuilds the ResourceChangedInfo objects from the
		// changes.
		Iterable<ResourceChangedInfo> resources
			= Iterables.transform(changes, new OurFunction<SyncItemChange, ResourceChangedInfo>()
		{
			@Override
			public ResourceChangedInfo apply(SyncItemChange item)
			{
				return new ResourceChangedInfo(item.getId(), item.getKind());
			}
		});

		// Listeners run while the set's lock is held, so additions from other threads wait until
		// every listener has returned.
		synchronized (m_changedListeners)
		{
			for (ResourceManagerChangedListener listener : m_changedListeners)
			{
				listener.onDownloadStateChanged(resources);
			}
		}
	}

	/**
	 * Adapts the SyncResources table to the generic SQLite sync repository. The base class drives
	 * the sync and calls these overrides to create, read, update and delete rows. m_itemSchema
	 * tells it which columns hold the id, state, revision and deleted flag.
	 */
	private class MobileResourcesSyncClientRepository
		extends SqliteSyncClientRepository<MobileResourcesSyncItem>
		implements SyncRequestedListenerManager.SyncRequestedListener
	{
		private static final String TAG = "MobileResourcesSyncClientRepository";

		public MobileResourcesSyncClientRepository(ConnectorProvider connectorProvider)
		{
			m_connectorProvider = connectorProvider;
		}

		@Override
		public String getUserReadableName()
		{
			return ApplicationUtility.getApplicationContext()
					.getString(R.string.mobile_resource_downloads);
		}

		@Override
		public String getDatabaseName()
		{
			return m_connectorProvider.getDatabaseName();
		}

		@Override
		public void syncRequested(Object sender)
		{
			// Every sync request is handled the same way, whatever the sender, by raising the base
			// class's item-modified signal.
			raiseItemModified();
		}

		@Override
		protected IConnector createConnector()
		{
			return m_connectorProvider.createConnector();
		}

		@Override
		protected SqliteSyncClientRepositoryItemSchema getItemSchema()
		{
			return m_itemSchema;
		}

		@Override
		protected void createItem(String itemId, SyncClientItemState state)
		{
			// Writes only the id, the state and IsDeleted 1; Modified and SyncRevision stay null
			// until updateItem fills them. While the flag is 1, the resource is not listed for
			// download. If the id already exists, the primary key makes the insert fail and the
			// existing row is left unchanged.
			Log.d(TAG, "createItem: " + itemId + " - " + state.toString());
			SQLiteDatabase database = getConnector().getConnection();
			ContentValues values = new ContentValues();
			values.put(ResourceSyncManagerDatabaseHelper.IN_SyncResources_ResourceId, itemId);
			values.put(ResourceSyncManagerDatabaseHelper.IN_SyncResources_SyncState, state.getValue());
			values.put(ResourceSyncManagerDatabaseHelper.IN_SyncResources_IsDeleted, 1);
			database.insert(ResourceSyncManagerDatabaseHelper.TN_SyncResources, null, values);
		}

		@Override
		protected void updateItem(MobileResourcesSyncItem item, SyncClientItemState state)
		{
			Log.d(TAG, String.format("updateItem(%s, %s, %s)",
				item.getId(),
				item.getModifiedDate(),
				item.getRevisionNumber()));

			SQLiteDatabase database = getConnector().getConnection();
			ContentValues values = new ContentValues();
			// The boolean is stored as 1 or 0; readItem treats any non-zero value as deleted.
			values.put(ResourceSyncManagerDatabaseHelper.IN_SyncResources_IsDeleted, item.isDeleted());
			values.put(ResourceSyncManagerDatabaseHelper.IN_SyncResources_Modified, item.getModifiedDate());
			values.put(ResourceSyncManagerDatabaseHelper.IN_SyncResources_SyncRevision, item.getRevisionNumber());
			values.put(ResourceSyncManagerDatabaseHelper.IN_SyncResources_SyncState, state.getValue());
			// Rows are matched by id only, so if no row exists nothing is written.
			database.update(
				ResourceSyncManagerDatabaseHelper.TN_SyncResources,
				values,
				ResourceSyncManagerDatabaseHelper.IN_SyncResources_ResourceId + "=?",
				new String[] { item.getId() });
		}

		@Override
		protected MobileResourcesSyncItem readItem(String itemId)
		{
			Log.d(TAG, "readItem(" + itemId + ")");
			SQLiteDatabase database = getConnector().getConnection();

			String[] columns = new String[]
			{
				ResourceSyncManagerDatabaseHelper.IN_SyncResources_ResourceId,
				ResourceSyncManagerDatabaseHelper.IN_SyncResources_IsDeleted,
				ResourceSyncManagerDatabaseHelper.IN_SyncResources_Modified,
				ResourceSyncManagerDatabaseHelper.IN_SyncResources_SyncRevision
			};

			Cursor cursor = database.query(
				ResourceSyncManagerDatabaseHelper.TN_SyncResources,
				columns,
				ResourceSyncManagerDatabaseHelper.IN_SyncResources_ResourceId + " = ?",
				new String[]{ itemId },
				null,
				null,
				null);

			// ResourceId is the primary key, so at most one row matches. The cursor indexes follow
			// the columns array, and null means the item is unknown locally.
			if (cursor.moveToFirst())
			{
				MobileResourcesSyncItem item = new MobileResourcesSyncItem();
				item.setId(cursor.getString(0));
				item.setIsDeleted(cursor.getInt(1) != 0);
				item.setModifiedDate(cursor.getString(2));
				item.setRevisionNumber(cursor.getLong(3));
				cursor.close();
				return item;
			}

			cursor.close();
			return null;
		}

		@Override
		protected void deleteItem(String itemId)
		{
			SQLiteDatabase database = getConnector().getConnection();
			// Removes the row outright, unlike deleteForManuallyDownloadedResource, which only
			// flags it.
			database.delete(
				ResourceSyncManagerDatabaseHelper.TN_SyncResources,
				ResourceSyncManagerDatabaseHelper.IN_SyncResources_ResourceId + "=?",
				new String[] { itemId });
		}

		@Override
		protected void reportChangedItems(Iterable<SyncItemChange> changes)
		{
			notifyChangedListeners(changes);
		}

		@Override
		protected String getDefaultSyncInfoTableName()
		{
			// Must match the sync-info table name that ResourceSyncManagerDatabaseHelper.onCreate
			// creates.
			return "ResourceSyncInfo";
		}

		@Override
		public String getSyncItemName()
		{
			return "MobileResources";
		}

		/**
		 * The column names come from the helper's constants, so they match the table that the
		 * helper creates.
		 */
		private SqliteSyncClientRepositoryItemSchema m_itemSchema =
			new SqliteSyncClientRepositoryItemSchema(
				ResourceSyncManagerDatabaseHelper.TN_SyncResources,
				ResourceSyncManagerDatabaseHelper.IN_SyncResources_ResourceId,
				ResourceSyncManagerDatabaseHelper.IN_SyncResources_SyncState,
				ResourceSyncManagerDatabaseHelper.IN_SyncResources_SyncRevision,
				ResourceSyncManagerDatabaseHelper.IN_SyncResources_IsDeleted);

		private ConnectorProvider m_connectorProvider;
	}

	// Listeners notified when a sync is requested
	private final SyncRequestedListenerManager m_syncListeners = new SyncRequestedListenerManager();

	private final ResourceSyncManagerDatabaseHelper m_dbHelper;
	private final ConnectorProvider m_dbConnector;
	private final IConnector m_db;
	/**
	 * Null until initializeSyncClientComponents runs.
	 */
	private MobileResourcesSyncClientRepository m_syncRepository;
	private boolean m_closed;

	private final Set<ResourceManagerChangedListener> m_changedListeners;
	/**
	 * Null means not yet checked; once set to true it is never recomputed. Guarded by
	 * m_hasSyncedLock.
	 */
	private Boolean m_hasSynced;
	private final Object m_hasSyncedLock = new Object();

	// Moves the sync table out of the resource manager's database, if it is still there.
	private void migrateSyncTable()
	{
		ResourceManager manager = ResourceManager.getInstance();
		// The copy relies on the old table having these five columns in this order, because it
		// selects *. A ResourceId that already exists here keeps its current row.
		if (manager.hasSyncTable())
		{
			SQLiteDatabase database = m_db.getConnection();
			// Attaching lets a single statement copy rows between the two files. The finally block
			// detaches even if the copy or the drop throws.
			database.execSQL("ATTACH DATABASE ? as resourcemanagerdb", new String[] { ResourceManagerDatabaseHelper.getDatabasePath() });
			try
			{
				database.execSQL("INSERT OR IGNORE INTO SyncResources(ResourceId,IsDeleted,SyncState,Modified,SyncRevision) SELECT * FROM resourcemanagerdb.SyncResources");
				// Runs only after the copy has succeeded, because a failing execSQL throws before
				// reaching this line.
				database.execSQL("DROP TABLE resourcemanagerdb.SyncResources");
			}
			finally
			{
				database.execSQL("DETACH DATABASE resourcemanagerdb");
			}
		}
	}


	private static final String TAG = "ResourceSyncManager";
}
