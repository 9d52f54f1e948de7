/*
 * Tracks downloadable companion files, called baggage, for library resources in a private SQLite
 * database and drives their download through the system DownloadManager. Reads query the database
 * directly on a background thread supplied by the caller. They fill gaps lazily, by scanning a
 * resource's article media for baggage and by restoring path and size for rows marked LOCAL that
 * lack them. Download, cancel and delete requests queue their database work on one HandlerThread,
 * so that work and the broadcast receiver's completion handling run in the order posted. A
 * download lands in the baggage cache directory and is moved into the baggage directory when
 * DownloadManager reports success, after which the row becomes LOCAL. State changes written for a
 * single baggage name end by notifying listeners with the resource IDs that reference it.
 */
package com.solvolio.digitallibrary;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.utility.FileUtility;
import com.solvolio.utility.MediaUtility;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.CrashUtility;
import com.solvolio.utility.android.DatabaseUtility;
import com.solvolio.utility.android.DirectoryUtility;
import com.solvolio.utility.android.ThreadUtility;

import java.io.File;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Manages resource baggage and its associated metadata.
 * <p>In general, resource baggage should be considered separate from any given IResource.
 * That is, resource baggage should be associated with the resource ID -- never with a specific
 * instance of IResource.
 */
public final class ResourceBaggageManager
{
	/**
	 * Notifies listeners of baggage download state changes, which is useful for knowing what UI to
	 * run and show.
	 */
	public interface ResourceBaggageDownloadStateListener
	{
		/**
		 * Invoked on the background thread that made the change. affectedResourceIds comes from a
		 * fresh join query and may be empty when no resource links to the baggage name.
		 */
		void onBaggageDownloadStateChanged(String baggageName, FileDownloadState downloadState,
			List<String> affectedResourceIds);
	}

	// This may be an out-of-date state for queries that hit the file system, so they should anyway
	// check (based on actually looking in the file system) and fixing up the state.

	public enum FileDownloadState
	{
		/**
		 * These integers are what the Baggage.DownloadState column stores, and removeAllBaggage
		 * compares against the literal 0 for REMOTE, so renumbering them would misread existing
		 * rows.
		 */
		REMOTE(0), // On the server
		LOCAL(1), // Found locally in the (sandboxed) file system
		DOWNLOADING(2); // Entire file to be loaded locally

		public int value()
		{
			return m_value;
		}

		/**
		 * Maps a stored column value back to its constant by linear search, so 2 yields
		 * DOWNLOADING. Any value other than 0, 1 or 2 throws IllegalArgumentException. This
		 * overload takes an int and sits beside the enum's built-in valueOf(String).
		 */
		public static FileDownloadState valueOf(int value)
		{
			for (FileDownloadState state : values())
				if (state.value() == value)
					return state;
			throw new IllegalArgumentException("Unknown FileDownloadState value");
		}

		private final int m_value;

		private FileDownloadState(int value)
		{
			m_value = value;
		}
	}

	/**
	 * Carries the size and path read from the file on disk, so callers can use them even when the
	 * database update that records them matched no row.
	 */
	private final static class FixLocalFileInfoResult
	{
		long byteCount;
		String filePath;
	}

	/**
	 * Returns the singleton instance of ResourceBaggageManager.
	 */
	public static ResourceBaggageManager getInstance()
	{
		// Created eagerly at class initialization. Instance field initializers run before the
		// constructor body, so m_receiver and m_openHelper already exist when the constructor
		// registers the receiver and posts database work.
		return s_instance;
	}

	/**
	 * Adds a listener to be notified of when download state changes.
	 */
	public void addBaggageDownloadStateListener(ResourceBaggageDownloadStateListener listener)
	{
		// The set is copy-on-write, so adding the same listener twice has no effect, and listeners
		// may be added or removed while a notification loop is iterating.
		m_downloadStateListeners.add(listener);
	}

	/**
	 * Removes a BaggageDownloadStateListener.
	 */
	public void removeBaggageDownloadStateListener(ResourceBaggageDownloadStateListener listener)
	{
		m_downloadStateListeners.remove(listener);
	}

	/**
	 * Returns information about an IResourceInfo's associated baggage.
	 */
	public List<ResourceBaggageInfo> getResourceBaggageInfos(IResourceInfo resourceInfo,
		boolean tryHarder)
	{
		// Guards that the caller is on a background thread, because the query here and any repair
		// passes it triggers run synchronously.
		ThreadUtility.verifyThreadIsInBackground();

		List<ResourceBaggageInfo> baggage = Lists.newArrayList();
		// Walks from Baggage to its Resources row through the link table. The where clause on r
		// makes the outer joins act as inner joins, so only baggage linked to this exact ID and
		// version comes back.
		Cursor cursor = m_openHelper.getWritableDatabase().rawQuery(
			"select Name,BaggageName,Title,FilePath,FileByteCount,DownloadState from Baggage b "
			+ "left outer join ResourceBaggageRecords br on br.BaggageRecordId=b.BaggageRecordId "
			+ "left outer join Resources r on r.ResourceRecordId=br.ResourceRecordId "
			+ "where r.ResourceId = ? and r.ResourceVersion = ?",
			new String[] { resourceInfo.getResourceId(), resourceInfo.getVersion() });

		boolean anyMissingBaggageName = false;
		try
		{
			while (cursor.moveToNext())
			{
				String name = cursor.getString(0);
				String baggageName = cursor.getString(1);
				String title = cursor.getString(2);
				String filePath = cursor.getString(3);
				long fileByteCount = cursor.getLong(4);
				FileDownloadState downloadState = FileDownloadState.valueOf(cursor.getInt(5));

				// A LOCAL row without a size or path is repaired from the file in the final
				// baggage directory. If that file is absent, fixLocalFileInfo returns null and the
				// row keeps its stored, incomplete values.
				if (downloadState == FileDownloadState.LOCAL
					&& (fileByteCount == 0 || filePath == null))
				{
					FixLocalFileInfoResult fixInfoResult = fixLocalFileInfo(name);
					if (fixInfoResult != null)
					{
						fileByteCount = fixInfoResult.byteCount;
						filePath = fixInfoResult.filePath;
					}
				}

				ResourceBaggageInfo result = new ResourceBaggageInfo(
					name, baggageName, title, filePath, fileByteCount, downloadState);

				// The flag is set when a row has a null or empty baggage name; it is what triggers
				// the repair pass below.
				anyMissingBaggageName |= Strings.isNullOrEmpty(result.baggageName);
				baggage.add(result);
			}
		}
		finally
		{
			DatabaseUtility.closeQuietly(cursor);
		}

		// some baggage records are missing their baggage name
		if (tryHarder && anyMissingBaggageName)
		{
			// The repair is followed by a re-read with tryHarder false, so recursion goes at most
			// one level deep. If the re-read is empty, the discovery check below still runs.
			updateResourceBaggageInfos(resourceInfo);
			baggage = getResourceBaggageInfos(resourceInfo, false);
		}

		// no baggage recorded for this resource yet
		if (tryHarder && baggage.isEmpty())
		{
			// Discovery only writes rows when no Resources entry exists yet for this ID and
			// version. The list is then read once more, with no further retries.
			findResourceBaggageInfos(resourceInfo);
			baggage = getResourceBaggageInfos(resourceInfo, false);
		}

		return baggage;
	}

	/**
	 * Tries to find a local file path for baggage associated with this mmd, if such exists.
	 */
	public String getLocalFilePath(MediaMetadata mmd)
	{
		ThreadUtility.verifyThreadIsInBackground();

		// Candidate names are derived from the media metadata. With none there is nothing to
		// match, so null is returned, just as for a miss.
		List<String> candidateNames = MediaUtility.getCandidateBaggageNames(mmd);
		if (candidateNames.isEmpty())
			return null;

		// Need at most one, so only run a query for one
		String query = "where Name in (" + Joiner.on(',').join(Collections.nCopies(candidateNames.size(), "?")) + ")";

		String filePath = null;
		String name = null;
		Integer downloadState = null;
		// One placeholder per candidate keeps names out of the SQL text. For three candidates the
		// clause reads 'where Name in (?,?,?)' and the array supplies the values in order.
		Cursor cursor = m_openHelper.getWritableDatabase().rawQuery(
			"select FilePath, Name, DownloadState from Baggage " + query + " limit 1",
			candidateNames.toArray(new String[0]));
		try
		{
			// There is no order by, so when several candidates match, SQLite decides which row
			// comes first.
			if (cursor.moveToFirst())
			{
				filePath = cursor.getString(0);
				name = cursor.getString(1);
				downloadState = cursor.getInt(2);
			}
		}
		finally
		{
			DatabaseUtility.closeQuietly(cursor);
		}

		// downloadState stays null when no row matched. The null check must come first, because
		// comparing the boxed Integer with an int unboxes it. A failed repair still returns null.
		if (filePath == null && downloadState != null
			&& downloadState == FileDownloadState.LOCAL.value())
		{
			FixLocalFileInfoResult fixInfoResult = fixLocalFileInfo(name);
			if (fixInfoResult != null)
				filePath = fixInfoResult.filePath;
		}
		return filePath;
	}

	/**
	 * Fills in the baggage name of the existing baggage records found in the media resource, and
	 * links the resource to its baggage.
	 */
	private void updateResourceBaggageInfos(IResourceInfo resourceInfo)
	{
		// findExternalResourceBaggageFromMediaResource requires couldHaveExternalBaggage to hold
		// for this resource and fails its argument check otherwise.
		List<ResourceBaggageInfo> extResourceBaggage =
			findExternalResourceBaggageFromMediaResource(resourceInfo);
		List<ResourceBaggageInfo> unrecordedBaggage = Lists.newArrayList();
		SQLiteDatabase db = m_openHelper.getWritableDatabase();
		// Each update matches by Name alone, so every Baggage row with that name gets the baggage
		// name, whichever resource it is linked to. Names that matched no row are collected for
		// insertion.
		db.beginTransaction();
		try
		{
			for (ResourceBaggageInfo info : extResourceBaggage)
			{
				// only the baggage name is updated
				ContentValues values = new ContentValues();
				values.put("BaggageName", info.baggageName);
				if (db.update("Baggage", values, "Name=?", new String[] { info.name }) == 0)
					unrecordedBaggage.add(info);
			}

			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
		// Only baggage with no row yet is added, under a new Resources entry; adding the rows
		// updated above again would list each of them twice.
		addBaggageInfos(unrecordedBaggage, resourceInfo.getResourceId(), resourceInfo.getVersion());
	}

	/**
	 * Runs only for a resource seen for the first time. If a Resources row already exists for this
	 * ID and version, nothing happens, even when no baggage is linked to it. Otherwise media
	 * metadata is scanned, but only when the resource could have external baggage.
	 */
	private void findResourceBaggageInfos(IResourceInfo resourceInfo)
	{
		String resourceId = resourceInfo.getResourceId();
		String resourceVersion = resourceInfo.getVersion();
		boolean resourceExists = false;
		Cursor cursor = m_openHelper.getWritableDatabase()
			.rawQuery("select 1 from Resources where ResourceId = ? and ResourceVersion = ? " +
					"limit 1", new String[] { resourceId, resourceVersion });
		try
		{
			resourceExists = cursor.moveToFirst();
		}
		finally
		{
			DatabaseUtility.closeQuietly(cursor);
		}

		// only look for baggage when the resource has no entry yet
		if (resourceExists)
			return;

		if (IResourceInfoUtility.couldHaveExternalBaggage(resourceInfo))
		{
			List<ResourceBaggageInfo> extResourceBaggage =
				findExternalResourceBaggageFromMediaResource(resourceInfo);
			addBaggageInfos(extResourceBaggage, resourceId, resourceVersion);
		}
	}

	/**
	 * Opens the resource and keeps each article media entry whose name starts with http, turning
	 * it into baggage info at a bitrate chosen from the display. A resource that cannot be opened
	 * yields an empty list. An enumeration that reports failure discards everything gathered, so
	 * callers store nothing rather than a partial set.
	 */
	private List<ResourceBaggageInfo> findExternalResourceBaggageFromMediaResource(
		IResourceInfo resourceInfo)
	{
		Preconditions.checkArgument(IResourceInfoUtility.couldHaveExternalBaggage(resourceInfo));

		final List<ResourceBaggageInfo> extResourceBaggage = Lists.newArrayList();
		Resource resource = LogosServices.getOpenResourceHelper().openResource(resourceInfo.getResourceId());

		// Small displays, and large displays, get the low bitrate variant; everything else gets
		// medium. The chosen bitrate decides which file each baggage entry names.
		final MediaUtility.VideoBitrate bitrate = ApplicationUtility.isSmallDisplay()
			|| ApplicationUtility.getDisplaySize() == Configuration.SCREENLAYOUT_SIZE_LARGE
			? MediaUtility.VideoBitrate.LOW : MediaUtility.VideoBitrate.MEDIUM;

		if (resource != null)
		{
			// The callback runs once per media entry and appends to the captured list; names not
			// starting with http are skipped.
			boolean result = resource.enumerateDisplayArticleMediaMetadata((mmd, articleId) ->
			{
				if (mmd.getName().startsWith("http"))
				{
					ResourceBaggageInfo baggageInfo =
						ResourceBaggageInfo.createFromMediaMetadata(mmd, bitrate);

					extResourceBaggage.add(baggageInfo);
				}
			});

			resource.close();

			if (!result)
			{
				Log.w("ResourceBaggageManager", "Error while enumerating display articles; forcing failure in loading baggage");
				extResourceBaggage.clear();
			}
		}

		return extResourceBaggage;
	}

	/**
	 * Writes one new Resources row for the ID and version, then a Baggage row and a link row for
	 * each info, inside one transaction. An empty list, or an empty ID or version, writes nothing.
	 * A failed Resources insert returns before any other write, and a failed link insert stops the
	 * loop; either way the transaction is left uncommitted, so endTransaction rolls it back.
	 */
	private void addBaggageInfos(List<ResourceBaggageInfo> baggage, String resourceId,
		String resourceVersion)
	{
		if (baggage.size() == 0
			|| StringUtility.isNullOrEmpty(resourceId)
			|| StringUtility.isNullOrEmpty(resourceVersion))
		{
			return;
		}

		SQLiteDatabase db = m_openHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			ContentValues values = new ContentValues();
			values.put("ResourceId", resourceId);
			values.put("ResourceVersion", resourceVersion);
			// Every call inserts a fresh Resources row; no lookup is made here for an existing row
			// with this ID and version.
			long resourceRecordId = db.insert("Resources", null, values);
			boolean success = resourceRecordId != -1;
			if (!success)
				return;

			List<Integer> baggageRecordIds = Lists.newArrayListWithCapacity(baggage.size());
			for (ResourceBaggageInfo info : baggage)
			{
				values = new ContentValues();
				values.put("Name", info.name);
				values.put("BaggageName", info.baggageName);
				values.put("Title", info.title);
				values.put("FileByteCount", info.fileByteCount);
				// Name has no unique constraint in the schema, so a repeated Name is inserted as
				// another row rather than replacing the earlier one.
				long baggageRecordId =
					db.insertWithOnConflict("Baggage", null, values, SQLiteDatabase.CONFLICT_REPLACE);

				success = baggageRecordId != -1;
				if (!success)
				{
					Log.e("ResourceBaggageManager", "Unable to insert resource baggage info: " + info.name + ", " + info.title);
					break;
				}

				// last_insert_rowid() gives the rowid of the Baggage row just inserted on this
				// connection, which for this table equals BaggageRecordId. That ID is kept for the
				// link rows.
				Cursor cursor = db.rawQuery("select last_insert_rowid()", null);
				if (cursor.moveToFirst())
					baggageRecordIds.add(cursor.getInt(0));

				DatabaseUtility.closeQuietly(cursor);
			}

			// Link rows are written after all Baggage rows, pairing the single new resource record
			// with each collected baggage ID.
			for (int baggageRecordId : baggageRecordIds)
			{
				values = new ContentValues();
				values.put("ResourceRecordId", resourceRecordId);
				values.put("BaggageRecordId", baggageRecordId);
				success = db.insert("ResourceBaggageRecords", null, values) != -1;
				if (!success)
					break;
			}

			if (success)
				db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Queue a baggage file for download.
	 */
	@SuppressLint("InlinedApi")
	public void downloadBaggage(final String baggageName, final String title)
	{
		// The name itself is parsed as the download URI, so only http names can become a
		// DownloadManager request.
		if (!baggageName.startsWith("http"))
		{
			Log.e("ResourceBaggageManager", "Don't know how to download baggage without an http name");
			return;
		}

		// The download targets the cache directory; the completion handler later moves the file
		// into the baggage directory.
		final DownloadPaths paths = getDownloadPaths(baggageName, true);
		m_backgroundHandler.post(() ->
		{
			// Running on the single background thread serializes these steps with other posted
			// work. A URI that is already paused, pending or running is not enqueued again.
			if (getRequestedDownload(paths.uri) != -1)
			{
				Log.w("ResourceBaggageManager", "Asked to download " + paths.uri.toString() + " but it is already downloading");
				return;
			}
			// If no Baggage row has this name, the state update fails and nothing is enqueued.
			// Listeners hear about DOWNLOADING before the request is enqueued.
			if (!setDownloadState(FileDownloadState.DOWNLOADING, baggageName))
				return;

			DownloadManager.Request request = new DownloadManager.Request(paths.uri)
				.setDestinationUri(Uri.fromFile(paths.outFile))
				.setVisibleInDownloadsUi(false)
				.setTitle(title)
				.setNotificationVisibility(
					DownloadManager.Request.VISIBILITY_VISIBLE);

			m_downloadManager.enqueue(request);
		});
	}

	/**
	 * Delete a downloaded baggage file from the baggage cache.
	 */
	public void undownloadBaggage(final String baggageName)
	{
		if (!baggageName.startsWith("http"))
		{
			Log.e("ResourceBaggageManager", "Don't know how to undownload baggage without an http name");
			return;
		}

		// Points at the final baggage directory, where finished downloads are moved. The URI is
		// the same for either directory choice, so matching an active request is unaffected.
		final DownloadPaths paths = getDownloadPaths(baggageName, false);
		// Cancellation queries DownloadManager right away on the caller's thread, before the
		// database work is queued.
		boolean canceledDownload = cancelDownload(paths);

		m_backgroundHandler.post(() ->
		{
			setDownloadState(FileDownloadState.REMOTE, baggageName);
			// A canceled download skips the file deletion. Otherwise the file in the baggage
			// directory is deleted, and a failure is only logged.
			if (canceledDownload)
				return;
			boolean deletedFile = paths.outFile.delete();
			if (!deletedFile)
				Log.e("ResourceBaggageManager", "Error removing " + paths.outFile.toString());
		});
	}

	/**
	 * Null or empty IDs are ignored before posting; removal itself runs later on the background
	 * queue.
	 */
	private void undownloadBaggageForResourceId(final String resourceId)
	{
		if (StringUtility.isNullOrEmpty(resourceId))
			return;

		m_backgroundHandler.post(() ->
		{
			removeAllBaggage(resourceId);
		});
	}

	/**
	 * Removes all baggage for this resourceId.
	 */
	private void removeAllBaggage(String resourceId)
	{
		if (StringUtility.isNullOrEmpty(resourceId))
			return;

		ThreadUtility.verifyThreadIsInBackground();

		List<Integer> baggageRecordIds = Lists.newArrayList();
		List<String> filePaths = Lists.newArrayList();
		SQLiteDatabase db = m_openHelper.getWritableDatabase();
		// Only ResourceId is matched, so every version of the resource counts. Selected rows are
		// those not REMOTE and with a stored path, even when other resources also link to the same
		// baggage.
		Cursor cursor = db.rawQuery(
				"select b.BaggageRecordId,FilePath from Baggage b "
			+ "left outer join ResourceBaggageRecords br on br.BaggageRecordId=b.BaggageRecordId "
			+ "left outer join Resources r on r.ResourceRecordId=br.ResourceRecordId "
			+ "where r.ResourceId = ? and b.DownloadState != 0 and b.FilePath is not null",
				new String[] { resourceId });
		try
		{
			while (cursor.moveToNext())
			{
				int baggageId = cursor.getInt(0);
				String filePath = cursor.getString(1);
				baggageRecordIds.add(baggageId);
				filePaths.add(filePath);
			}
		}
		finally
		{
			DatabaseUtility.closeQuietly(cursor);
		}

		if (!baggageRecordIds.isEmpty())
		{
			// The IDs are integers read from the database, so they go straight into the in clause,
			// for example 'BaggageRecordId in (4,9)'.
			String idsString = StringUtility.join(baggageRecordIds, ",");
			String idClause = "BaggageRecordId in (" + idsString + ")";

			Log.i("ResourceBaggageManager", "removing " + baggageRecordIds.size() + " baggage files for resourceId: " + resourceId);
			// update the db before deleting the files
			db.beginTransaction();
			try
			{
				ContentValues values = new ContentValues();
				values.put("FilePath", (String) null);
				values.put("DownloadState", FileDownloadState.REMOTE.value());
				int updatedRows = db.update("Baggage", values, idClause, null);
				// When no row was updated, the transaction is left uncommitted, but the files
				// below are still deleted.
				if (updatedRows != 0)
					db.setTransactionSuccessful();
				else
					Log.w("ResourceBaggageManager", "Unable to update with query for resourceId " + resourceId + " with baggageIds " + idsString);
			}
			finally
			{
				db.endTransaction();
			}
		}

		// Missing files and failed deletes are only logged.
		for (String path : filePaths)
		{
			File file = new File(path);
			if (file.exists())
			{
				boolean deletedFile = file.delete();
				if (!deletedFile)
					Log.w("ResourceBaggageManager", "unable to remove baggage file at " + path);
			}
			else
				Log.w("ResourceBaggageManager", "Baggage file didn't exist at " + path);
		}
	}

	/**
	 * Returns a list of resourceIds for resources that reference this baggageName.
	 * May be empty!
	 */
	private List<String> getResourceIdsReferencingBaggageName(String baggageName)
	{
		if (StringUtility.isNullOrEmpty(baggageName))
			return Collections.emptyList();

		List<String> resourceIds = Lists.newArrayList();
		// Joins from Resources to Baggage by name without distinct, so an ID appears once per
		// matching link.
		Cursor cursor = m_openHelper.getWritableDatabase().rawQuery(
			"select r.ResourceId from Resources r "
			+ "left outer join ResourceBaggageRecords br on br.ResourceRecordId=r.ResourceRecordId "
			+ "left outer join Baggage b on b.BaggageRecordId=br.BaggageRecordId "
			+ "where b.Name = ?",
			new String[] { baggageName });

		try
		{
			while (cursor.moveToNext())
				resourceIds.add(cursor.getString(0));
		}
		finally
		{
			DatabaseUtility.closeQuietly(cursor);
		}
		return resourceIds;
	}

	/**
	 * Updates the database with the given baggage info and notifies listeners.
	 */
	public void incorporateBaggageInfo(ResourceBaggageInfo info)
	{
		// Only size, path and state are written, matched by Name, so BaggageName and Title keep
		// their stored values.
		if (info == null
			|| StringUtility.isNullOrEmpty(info.name))
		{
			return;
		}

		ThreadUtility.verifyThreadIsInBackground();

		SQLiteDatabase db = m_openHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			ContentValues values = new ContentValues();
			values.put("FileByteCount", info.fileByteCount);
			values.put("FilePath", info.filePath);
			values.put("DownloadState", info.downloadState.value());

			int updatedRows = db.update("Baggage", values, "Name = ?", new String[] { info.name });
			// Listeners are notified below whether or not a row was updated.
			if (updatedRows != 0)
				db.setTransactionSuccessful();
			else
				Log.w("ResourceBaggageManager", "Didn't incorporate BaggageInfo " + info);
		}
		finally
		{
			db.endTransaction();
		}

		raiseBaggageDownloadStateChanged(info.name, info.downloadState);
	}

	/**
	 * Cancels an actively pending download, if such exists.
	 */
	public void cancelDownload(final String baggageName)
	{
		if (!baggageName.startsWith("http"))
		{
			Log.e("ResourceBaggageManager", "Don't know how to cancel baggage without an http name");
			return;
		}

		DownloadPaths paths = getDownloadPaths(baggageName, true);
		// When nothing is paused, pending or running for this URI, the stored state is left
		// unchanged.
		if (!cancelDownload(paths))
			return; // not in progress

		m_backgroundHandler.post(() ->
		{
			setDownloadState(FileDownloadState.REMOTE, baggageName);
		});
	}

	/**
	 * Removes the matching request from DownloadManager. Returns true only when an active request
	 * for the URI was found.
	 */
	private boolean cancelDownload(DownloadPaths paths)
	{
		long downloadId = getRequestedDownload(paths.uri);
		if (downloadId != -1)
		{
			m_downloadManager.remove(downloadId);
			return true;
		}
		return false;
	}

	private long getRequestedDownload(Uri uri)
	{
		final String uriString = uri.toString();
		// The status flags are combined bitwise, so the query returns downloads in any of the
		// three active states. The first entry whose URI string equals the requested one supplies
		// the ID; -1 means none. Matching is exact, so the URI must be built the same way as at
		// enqueue time.
		DownloadManager.Query query = new DownloadManager.Query()
			.setFilterByStatus(
				  DownloadManager.STATUS_PAUSED
				| DownloadManager.STATUS_PENDING
				| DownloadManager.STATUS_RUNNING);

		Cursor cursor = m_downloadManager.query(query);
		try
		{
			while (cursor.moveToNext())
			{
				String cursorUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
				if (uriString.equals(cursorUri))
					return cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
			}
			return -1;
		}
		finally
		{
			DatabaseUtility.closeQuietly(cursor);
		}
	}

	private boolean setDownloadState(
		FileDownloadState downloadState, String baggageName)
	{
		// LOCAL is rejected because this method always clears FilePath; incorporateBaggageInfo
		// writes LOCAL rows with their path and size. The method returns false for an empty name
		// or when no row has that name, yet after the name check listeners are notified in every
		// case.
		Preconditions.checkArgument(downloadState != FileDownloadState.LOCAL);

		ThreadUtility.verifyThreadIsInBackground();

		if (StringUtility.isNullOrEmpty(baggageName))
			return false;

		boolean success;
		SQLiteDatabase db = m_openHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			ContentValues values = new ContentValues();
			values.put("FilePath", (String)null);
			values.put("DownloadState", downloadState.value());
			int updatedRows = db.update("Baggage", values, "Name = ?", new String[]{ baggageName });
			success = updatedRows != 0;
			if (success)
				db.setTransactionSuccessful();
			else
				Log.w("ResourceBaggageManager", "Didn't update DownloadState for " + baggageName);
		}
		finally
		{
			db.endTransaction();
		}

		raiseBaggageDownloadStateChanged(baggageName, downloadState);
		return success;
	}

	private static final class DownloadPaths
	{
		public File outFile;
		public Uri uri;
	}

	private DownloadPaths getDownloadPaths(String baggageName, boolean useCachePath)
	{
		// The file name is all URI path segments joined by dashes. A URI whose path is
		// /media/video/clip.mp4 maps to media-video-clip.mp4, in either the cache or the baggage
		// directory.
		File dstDir = useCachePath
			? DirectoryUtility.getResourceBaggageCacheDirectory()
			: DirectoryUtility.getResourceBaggageDirectory();

		Uri uri = Uri.parse(baggageName);
		String lastPathSegment = Joiner.on('-').join(uri.getPathSegments());

		File outFile = new File(dstDir, lastPathSegment);

		DownloadPaths paths = new DownloadPaths();
		paths.outFile = outFile;
		paths.uri = uri;
		return paths;
	}

	private void resetDownloadStates()
	{
		// Sets DOWNLOADING rows to REMOTE without touching FilePath and without notifying
		// listeners. Its only caller is the constructor's first posted task.
		ThreadUtility.verifyThreadIsInBackground();

		SQLiteDatabase db = m_openHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			ContentValues values = new ContentValues();
			values.put("DownloadState", FileDownloadState.REMOTE.value());
			db.update("Baggage", values, "DownloadState = ?",
				new String[] { String.valueOf(FileDownloadState.DOWNLOADING.value()) });

			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	private void resourceDownloadStateChanged(final String resourceId,
		final DownloadState downloadState)
	{
		// Only a resource moving to REMOTE removes its baggage files; other states are ignored.
		m_backgroundHandler.post(() ->
		{
			if (downloadState == DownloadState.REMOTE)
				undownloadBaggageForResourceId(resourceId);
		});
	}

	private ResourceBaggageManager()
	{
		// A single HandlerThread at background priority gives one serial queue for all posted
		// work.
		HandlerThread thread =
				new HandlerThread("ResourceBaggageManager", Process.THREAD_PRIORITY_BACKGROUND);

		thread.start();
		m_backgroundHandler = new Handler(thread.getLooper());

		m_downloadStateListeners = new CopyOnWriteArraySet<ResourceBaggageDownloadStateListener>();

		// Downloads still marked as in progress are reset to remote
		m_backgroundHandler.post(() ->
		{
			resetDownloadStates();
		});

		m_downloadManager = (DownloadManager) ApplicationUtility.getApplicationContext()
			.getSystemService(Context.DOWNLOAD_SERVICE);

		// The application context receives the system's download broadcasts. LocalBroadcastManager
		// is registered separately for the same two actions plus the resource state action, which
		// the system filter leaves out.
		IntentFilter systemDownloadFilter = new IntentFilter();
		systemDownloadFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		systemDownloadFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);

		ApplicationUtility.getApplicationContext().registerReceiver(m_receiver, systemDownloadFilter);

		IntentFilter downloadFilter = new IntentFilter();
		downloadFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		downloadFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		downloadFilter.addAction("ILibraryCatalog.ACTION_RESOURCE_DOWNLOAD_STATE_CHANGED");

		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext());
		localBroadcastManager.registerReceiver(m_receiver, downloadFilter);
	}

	private void raiseBaggageDownloadStateChanged(String baggageName, FileDownloadState downloadState)
	{
		// Runs the resource ID query once per listener on the caller's thread; with no listeners
		// no query runs.
		for (ResourceBaggageDownloadStateListener listener : m_downloadStateListeners)
		{
			listener.onBaggageDownloadStateChanged(baggageName, downloadState,
				getResourceIdsReferencingBaggageName(baggageName));
		}
	}

	private FixLocalFileInfoResult fixLocalFileInfo(String baggageName)
	{
		// Only the final baggage directory is checked, not the cache. The result is filled from
		// the file even when the update matches no row, so callers still get a path and size. Null
		// means the file was not found.
		DownloadPaths paths = getDownloadPaths(baggageName, false); // final destination
		if (!paths.outFile.exists())
		{
			CrashUtility.reportWarning(Log.WARN, "ResourceBaggageManager",
				"attempt to fix missing file info failed because local file could not be found at path: " + paths.outFile.getPath());
			return null;
		}

		FixLocalFileInfoResult result = null;
		SQLiteDatabase db = m_openHelper.getWritableDatabase();
		db.beginTransaction();
		try
		{
			result = new FixLocalFileInfoResult();
			result.byteCount = paths.outFile.length();
			result.filePath = paths.outFile.getPath();

			ContentValues values = new ContentValues();
			values.put("FileByteCount", result.byteCount);
			values.put("FilePath", result.filePath);
			int updatedRows = db.update("Baggage", values, "Name = ?", new String[] { baggageName });
			if (updatedRows != 0)
				db.setTransactionSuccessful();
			else
			{
				CrashUtility.reportWarning(Log.WARN, "ResourceBaggageManager",
					"attempt to fix missing file info failed for entry: " + result.filePath);
			}
		}
		finally
		{
			db.endTransaction();
		}
		return result;
	}

	private final static ResourceBaggageManager s_instance = new ResourceBaggageManager();

	private final DownloadManager m_downloadManager;
	/**
	 * All deferred work is posted here and runs one task at a time on the manager's own thread.
	 */
	private final Handler m_backgroundHandler;
	/**
	 * One receiver instance serves both the system and the local registrations. It runs on the
	 * main thread, so it only reads extras there and posts the real work.
	 */
	private final BroadcastReceiver m_receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Defaults to -1 for broadcasts without a download ID, such as the resource state
			// action.
			final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

			if ("ILibraryCatalog.ACTION_RESOURCE_DOWNLOAD_STATE_CHANGED".equals(intent.getAction()))
			{
				final String resourceId = intent.getStringExtra("ILibraryCatalog.EXTRA_RESOURCE_ID");
				final DownloadState downloadState = DownloadState.valueOf(intent.getStringExtra("ILibraryCatalog.EXTRA_DOWNLOAD_STATE"));
				resourceDownloadStateChanged(resourceId, downloadState);
			}
			else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()))
			{
				// The DownloadManager query, file move and database writes are posted, so they run
				// in order with other queued baggage work.
				m_backgroundHandler.post(() ->
				{
					DownloadManager.Query query =
						new DownloadManager.Query().setFilterById(downloadId);

					Cursor cursor = m_downloadManager.query(query);
					try
					{
						// An ID with no matching DownloadManager entry is ignored.
						if (!cursor.moveToFirst())
							return;

						int status = cursor.getInt(cursor.getColumnIndex(
							DownloadManager.COLUMN_STATUS));

						// Only successful and failed statuses change anything; any other status
						// leaves the row as it is.
						if (status == DownloadManager.STATUS_SUCCESSFUL)
						{
							// This URI is the string the request was built from, so it doubles as
							// the Baggage Name for the updates below. It also maps to the same
							// file name as at enqueue time, now in the baggage directory.
							String remoteUri = cursor.getString(cursor.getColumnIndex(
								DownloadManager.COLUMN_URI));

							ResourceBaggageManager.DownloadPaths paths =
								getDownloadPaths(remoteUri, false);

							String localUri = cursor.getString(cursor.getColumnIndex(
								DownloadManager.COLUMN_LOCAL_URI));

							final File currentFile = new File(URI.create(localUri));

							if (FileUtility.move(currentFile, paths.outFile))
							{
								// The baggage name is passed as null, and incorporateBaggageInfo
								// never writes that column. The size comes from DownloadManager's
								// total bytes column.
								ResourceBaggageInfo baggageInfo = new ResourceBaggageInfo(
									remoteUri,
									null,
									cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE)),
									paths.outFile.getPath(),
									cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)),
									FileDownloadState.LOCAL);

								incorporateBaggageInfo(baggageInfo);
							}
							else
							{
								Log.e("ResourceBaggageManager",
									"unable to rename " + localUri + " to " + paths.outFile.toString());
								// A failed move resets the row to REMOTE, which also clears
								// FilePath.
								setDownloadState(FileDownloadState.REMOTE, remoteUri);
							}
						}
						else if (status == DownloadManager.STATUS_FAILED)
						{
							Log.w("ResourceBaggageManager", "Downloading " + downloadId + " failed: " + cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON)));

							String remoteUri = cursor.getString(cursor.getColumnIndex(
								DownloadManager.COLUMN_URI));

							// try to set download state back to remote.
							setDownloadState(FileDownloadState.REMOTE, remoteUri);
						}
					}
					finally
					{
						DatabaseUtility.closeQuietly(cursor);
					}
				});
			}
			else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction()))
			{
			}
		}
	};
	/**
	 * SQLiteOpenHelper opens resourcebaggage.db on the first getWritableDatabase call, which every
	 * query here uses, reads included.
	 */
	private final ResourceBaggageManagerOpenHelper m_openHelper =
		new ResourceBaggageManagerOpenHelper(ApplicationUtility.getApplicationContext());
	private final Set<ResourceBaggageDownloadStateListener> m_downloadStateListeners;

	private static final class ResourceBaggageManagerOpenHelper extends SQLiteOpenHelper
	{
		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Fresh installs get the version 2 schema directly, so onUpgrade does not run for
			// them.
			for (String sql : SQL_CREATE_SCHEMA)
				db.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// The column added for version 1 databases has no not-null constraint, unlike the
			// create script. Existing rows keep a null name until updateResourceBaggageInfos fills
			// it in.
			if (oldVersion == 1)
			{
				db.execSQL("alter table Baggage add BaggageName string");
			}
		}

		public ResourceBaggageManagerOpenHelper(Context context)
		{
			super(context, "resourcebaggage.db", null, CURRENT_DATABASE_VERSION);
		}

		private final static int CURRENT_DATABASE_VERSION = 2;

		/**
		 * Resources and Baggage are joined many-to-many through ResourceBaggageRecords, which
		 * holds bare ID pairs without foreign keys.
		 */
		private final static String SQL_CREATE_SCHEMA[] =
		{
			"create table Resources (ResourceRecordId integer primary key autoincrement,ResourceId text not null,ResourceVersion text not null);",
			"create index Resources_ResourceId on Resources(ResourceId);",
			"create table ResourceBaggageRecords (ResourceRecordId integer,BaggageRecordId integer);",
			"create index ResourceBaggageRecords_ResourceRecordId on ResourceBaggageRecords(ResourceRecordId);",
			"create index ResourceBaggageRecords_BaggageRecordId on ResourceBaggageRecords(BaggageRecordId);",
			"create table Baggage (BaggageRecordId integer primary key autoincrement,Name string not null,BaggageName string not null,Title string,FileByteCount integer,FilePath string,DownloadState integer);",
			"create index Baggage_FilePath on Baggage(FilePath);"
		};
	}
}
