/*
 * Records in a local SQLite table when each resource was last used, and exposes that table to a
 * sync framework. saveResourceUse stamps the current UTC time and marks the row Modified. It then
 * broadcasts a local last-use-changed intent and notifies m_syncRequestedCallback. That callback
 * is set only when initializeSyncClientComponents constructs OurSyncClientRepository; until then,
 * saving a use triggers no sync notification. The repository reads and writes the same
 * ResourceUses rows through the shared ConnectorProvider, and maps between "userId/resourceId"
 * sync ids and bare resource ids.
 */
package com.solvolio.commonlogos.resourceuse;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lansavio.account.OurAccountManager;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosBaseUri;
import com.solvolio.commonlogos.R;
import com.solvolio.digitallibrary.ConnectorProvider;
import com.solvolio.sync.SyncLatestItemsResult;
import com.solvolio.sync.SyncSubmitResult;
import com.solvolio.sync.client.ISyncClientComponentsProvider;
import com.solvolio.sync.client.SyncClientComponents;
import com.solvolio.sync.client.SyncClientItemState;
import com.solvolio.sync.client.SyncClientRepository;
import com.solvolio.sync.client.sqlite.SqliteSyncClientRepository;
import com.solvolio.sync.client.sqlite.SqliteSyncClientRepositoryItemSchema;
import com.solvolio.sync.client.sqlite.SqliteSyncClientRepositoryUtility;
import com.solvolio.sync.webservice.JsonSyncService;
import com.solvolio.utility.DateUtility;
import com.solvolio.utility.Scope;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.OurSQLiteOpenHelper;
import com.solvolio.utility.data.CursorUtility;
import com.solvolio.utility.data.IConnector;

import java.util.Date;
import java.util.List;

public final class ResourceUsesManager implements IResourceUsesManager, ISyncClientComponentsProvider {
   /**
    * The manager and the inner repository both open their connectors from this one provider, so
    * they share the same database.
    */
   private final ConnectorProvider m_databaseProvider;
   /**
    * Stays null until an OurSyncClientRepository is constructed; raiseSyncRequested checks for
    * null.
    */
   private SyncRequestedCallback m_syncRequestedCallback;

   public ResourceUsesManager() {
      Log.i("ResourceUsesManager", "Creating java ResourceUsesManager singleton");
      m_databaseProvider = new ConnectorProvider(new ResourceUsesOpenHelper(ApplicationUtility.getApplicationContext()));
   }

   @Override
   protected void finalize() throws Throwable {
      try {
         Log.i("ResourceUsesManager", "Finalizing ResourceUsesManager singleton");
         // Closes the shared provider when the object is finalized; the finally block still runs
         // the superclass finalizer if close throws.
         m_databaseProvider.close();
      } finally {
         super.finalize();
      }
   }

   public Date getLastUseDate(String resourceId) {
      try (IConnector connector = m_databaseProvider.createConnector()) {
         // ResourceId has a unique index, so at most one Modified value can match. The value is
         // stored in ISO 8601 form by saveResourceUse and updateItem.
         String isoDate = connector.executeScalar("select Modified from ResourceUses where ResourceId = ?", CursorUtility.toStringScalar(), resourceId);
         return DateUtility.parseIso8601(isoDate);
      }
   }

   @Override
   public void saveResourceUse(String resourceId) {
      try (IConnector connector = m_databaseProvider.createConnector()) {
         try (Scope transactionScope = connector.beginTransaction()) {
            Date nowUtc = new Date();
            // When "insert or replace" hits the unique ResourceId index, the old row is deleted.
            // The subselect copies its SyncRevision into the new row first; for an id not yet
            // stored it yields null.
            connector.executeNonQuery(
               "insert or replace into ResourceUses (ResourceId, Modified, SyncState, SyncRevision) values (?,?,?, (select SyncRevision from ResourceUses where ResourceId = ?))",
               resourceId, DateUtility.toIso8601(nowUtc, false), SyncClientItemState.Modified.getValue(), resourceId);

            // Exactly one row must change. Otherwise the exception is thrown before
            // commitTransaction is reached and no notifications go out.
            if (connector.changes() != 1)
               throw new IllegalStateException("Failed to save resource use for resourceId=" + resourceId);

            connector.commitTransaction();

            // Notifications follow the commit and pass nowUtc directly instead of reading the row
            // back.
            raiseResourceUseItemChanged(resourceId, nowUtc);
            raiseSyncRequested();
         }
      }
   }

   @Override
   public List<SyncClientComponents> initializeSyncClientComponents() {
      // Each call builds a new repository, whose constructor replaces m_syncRequestedCallback, so
      // only the most recently built repository gets sync requests.
      SyncClientRepository clientRepository = new OurSyncClientRepository();
      Uri syncServiceUri = Uri.parse(getSyncUriString());
      JsonSyncService.TypeReferenceFactory<ResourceUseSyncItem> typeReferenceFactory = new JsonSyncService.TypeReferenceFactory<ResourceUseSyncItem>() {
         @Override
         public TypeReference<SyncLatestItemsResult<ResourceUseSyncItem>> getLatestItemsType() {
            return new TypeReference<SyncLatestItemsResult<ResourceUseSyncItem>>() { };
         }

         @Override
         public TypeReference<SyncSubmitResult<ResourceUseSyncItem>> getSubmitItemsType() {
            return new TypeReference<SyncSubmitResult<ResourceUseSyncItem>>() { };
         }
      };
      // The service is tied to the repository's client id; the type factory lets the JSON layer
      // deserialize the generic result types for ResourceUseSyncItem.
      JsonSyncService<ResourceUseSyncItem> syncService = new JsonSyncService<ResourceUseSyncItem>(syncServiceUri, clientRepository.getClientId(), typeReferenceFactory);
      return Lists.newArrayList(new SyncClientComponents(clientRepository, syncService));
   }

   private void raiseResourceUseItemChanged(String resourceId) {
      // Reads the stored date back from the database. This overload is used for changes made by
      // sync, where no date is at hand.
      Date lastUseDate = getLastUseDate(resourceId);
      raiseResourceUseItemChanged(resourceId, lastUseDate);
   }

   private void raiseResourceUseItemChanged(String resourceId, Date lastUseDate) {
      Intent intent = new Intent("ResourceUsesManager.ACTION_LAST_USE_CHANGED");
      intent.putExtra("ResourceUsesManager.EXTRA_RESOURCE_ID", resourceId);
      // Formats the date with the same toIso8601(..., false) call used when saving, so receivers
      // see the stored format.
      intent.putExtra("ResourceUsesManager.EXTRA_LAST_USE_DATE", DateUtility.toIso8601(lastUseDate, false));

      LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext());
      localBroadcastManager.sendBroadcast(intent);
   }

   private void raiseSyncRequested() {
      // Reads the field once into a local, so the null check and the call use the same value.
      SyncRequestedCallback syncRequestedCallback = m_syncRequestedCallback;
      if (syncRequestedCallback != null)
         syncRequestedCallback.onSyncRequested(this);
   }

   private String getSyncUriString() {
      // Builds base URI + "uses/apps/" + registration application name + "/sync".
      return LogosBaseUri.getBaseUri().libraryCatalogSyncService + "uses/apps/" +
         CommonLogosServices.getProductConfiguration().getRegistrationApplicationName() +
         "/sync";
   }

   private class OurSyncClientRepository extends SqliteSyncClientRepository<ResourceUseSyncItem> implements SyncRequestedCallback {
      private final SqliteSyncClientRepositoryItemSchema m_itemSchema;

      public OurSyncClientRepository() {
         // Constructing the repository registers it with the outer manager, which links
         // saveResourceUse to raiseItemModified.
         m_syncRequestedCallback = this;
         // The table and column names must match the ResourceUses table created in
         // ResourceUsesOpenHelper.onCreate.
         m_itemSchema = new SqliteSyncClientRepositoryItemSchema("ResourceUses", "ResourceId", "SyncState", "SyncRevision", null);
      }

      @Override
      public String getUserReadableName() {
         return ApplicationUtility.getApplicationContext().getString(R.string.resource_use);
      }

      @Override
      public String getDatabaseName() {
         return m_databaseProvider.getDatabaseName();
      }

      @Override
      public void onSyncRequested(Object sender) {
         raiseItemModified();
      }

      @Override
      protected IConnector createConnector() {
         return m_databaseProvider.createConnector();
      }

      @Override
      protected SqliteSyncClientRepositoryItemSchema getItemSchema() {
         return m_itemSchema;
      }

      @Override
      protected void createItem(String itemId, SyncClientItemState itemState) {
         try (IConnector connector = m_databaseProvider.createConnector()) {
            // Creates a placeholder row with no Modified or SyncRevision. The sync id is stripped
            // to the bare resource id first.
            connector.executeNonQuery("insert into ResourceUses (ResourceId, SyncState) values (?,?)",
               getItemDatabaseId(itemId), itemState.getValue());

            if (connector.changes() != 1)
               throw new IllegalStateException("Failed to create resource use sync item");
         }
      }

      @Override
      protected ResourceUseSyncItem readItem(String itemId) {
         try (IConnector connector = m_databaseProvider.createConnector()) {
            // Returns null when no row matches; otherwise the item is built from the stored date
            // string and revision.
            try (Cursor cursor = connector.executeReader("select Modified, SyncRevision from ResourceUses where ResourceId = ?", getItemDatabaseId(itemId))) {
               if (cursor.moveToFirst()) {
                  ResourceUseSyncItem item = new ResourceUseSyncItem();
                  item.setId(itemId);
                  item.setModifiedDate(cursor.getString(0));
                  item.setRevisionNumber(cursor.getLong(1));
                  return item;
               }

               return null;
            }
         }
      }

      @Override
      protected void updateItem(ResourceUseSyncItem item, SyncClientItemState itemState) {
         // Items without a modified date are left unchanged.
         if (StringUtility.isNullOrEmpty(item.getModifiedDate()))
            return;

         // The update runs in a transaction and must hit exactly one row, so updating an id with
         // no row throws.
         try (IConnector connector = m_databaseProvider.createConnector()) {
            try (Scope transactionScope = connector.beginTransaction()) {
               String itemDatabaseId = getItemDatabaseId(item.getId());
               connector.executeNonQuery(
                  "update ResourceUses set Modified = ?, SyncRevision = ?, SyncState = ? where ResourceId = ?",
                  item.getModifiedDate(), item.getRevisionNumber(), itemState.getValue(), itemDatabaseId);

               if (connector.changes() != 1)
                  throw new IllegalStateException("Failed to update resource use sync item");

               connector.commitTransaction();
            }
         }
      }

      @Override
      protected void deleteItem(String itemId) {
         try (IConnector connector = m_databaseProvider.createConnector()) {
            connector.executeNonQuery("delete from ResourceUses where ResourceId = ?", getItemDatabaseId(itemId));

            // Deleting an id that has no row throws, because exactly one row must be removed.
            if (connector.changes() != 1)
               throw new IllegalStateException("Failed to delete resource use sync item");
         }
      }

      @Override
      protected void reportChangedItems(Iterable<String> changedItemIds, String userReadableName) {
         // Each sync id is stripped to its resource id, then the stored date is re-read and
         // broadcast.
         for (String changedItemId : changedItemIds)
            raiseResourceUseItemChanged(getItemDatabaseId(changedItemId));
      }

      @Override
      protected String getItemDatabaseId(String stringId) {
         // Keeps the text after the first slash: "42/ABC" gives "ABC". With no slash, indexOf
         // returns -1, so the whole string is returned.
         return stringId.substring(stringId.indexOf('/') + 1);
      }

      @Override
      protected String getItemStringId(Object nativeId) {
         // The inverse of getItemDatabaseId: user 42 and resource "ABC" give "42/ABC".
         return String.valueOf(OurAccountManager.getInstance().getUserId()) + "/" + nativeId;
      }

      @Override
      public String getSyncItemName() {
         return ResourceUseSyncItem.SERVICE_NAME;
      }
   }

   interface SyncRequestedCallback {
      void onSyncRequested(Object sender);
   }

   private class ResourceUsesOpenHelper extends OurSQLiteOpenHelper {

      public ResourceUsesOpenHelper(Context context) {
         // Schema version 1. onUpgrade is empty, so a version change would run no migration.
         super(context, "ResourceUses.db", 1);
      }

      @Override
      public void onCreate(SQLiteDatabase db) {
         // All schema statements run in one transaction, committed only if every statement
         // succeeds.
         db.beginTransaction();

         db.execSQL("create table Info ( Version integer not null );");
         db.execSQL("insert into Info (Version) values (1);");

         db.execSQL("create table ResourceUses(" +
            "ResourceId text not null," +
            "Modified text," +
            "SyncState int not null," +
            "SyncRevision integer" +
            ");");

         // This unique index is what makes saveResourceUse's "insert or replace" replace by
         // ResourceId.
         db.execSQL("create unique index ResourceUses_ResourceId on ResourceUses(ResourceId);");

         // Creates the bookkeeping table the SQLite sync repository needs, in the same
         // transaction.
         SqliteSyncClientRepositoryUtility.createSyncInfoTable(db);

         db.setTransactionSuccessful();
         db.endTransaction();
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      }
   }
}
