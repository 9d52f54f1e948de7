package com.solvolio.commonlogos;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.collect.Lists;
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem;
import com.solvolio.utility.CloseableBase;
import com.solvolio.utility.StackUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.DispatcherCaller;
import com.solvolio.utility.android.OurAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

/**
 * Keeps the reading pane back history in memory, loads it once in the background and writes it
 * back after a short delay.
 */
public final class ReadingPanelBackHistoryManager extends CloseableBase {
	// ***********************************************************************
	// Public methods
	// ***********************************************************************

	public
	ReadingPanelBackHistoryManager(@NonNull HistoryManagerDatabaseHelper dbHelper) {
		m_dbHelper = dbHelper;
		m_editableBackHistory = StackUtility.newStack();
		// Batches saves: changes within three seconds end in one write, and nothing is saved once
		// closed.
		m_saveReadingPanelBackHistoryItemsCaller = new DispatcherCaller(3000, new Runnable() {
			@Override
			public void run() {
				if (isClosed()) { return; }
				saveReadingPanelHistoryItemsAsync();
			}
		});

		m_preferences = ApplicationUtility.getApplicationContext().getSharedPreferences("ReadingPanelBackHistoryManager", Context.MODE_PRIVATE);
		// Resumes numbering past the largest saved id; with nothing saved, -1 + 1 gives 0.
		m_nextNavigationId = m_preferences.getInt("LargestNavigationId", -1) + 1;
	}

	public int
	getNextNavigationId() {
		// Post-increment hands out the current id, so ids rise by one per call.
		int navigationId = m_nextNavigationId++;
		// defer saving to avoid blocking the UI thread, but commit the saved id to disk
		// in case of app shutdown
		applyBackHistory();
		return navigationId;
	}

	public boolean
	hasLoadedBackHistory() { return m_hasLoadedBackHistory; }

	public boolean
	isLoadingBackHistory() { return m_loadHistoryTask != null; }

	public void
	startLoadBackHistory() {
		verifyNotClosed();
		// Loading starts at most once; repeat calls are ignored.
		if (hasLoadedBackHistory() || isLoadingBackHistory()) { return; }
		Log.i(TAG, "Loading back history");

		m_loadHistoryTask = OurAsyncTask.execute(new OurAsyncTask<Void, Void, Stack<ReadingPanelHistoryItem>>() {
			@Override
			protected Stack<ReadingPanelHistoryItem>
			doInBackground(Void... params) {
				// Foreground priority so loaded history reaches the UI quickly.
				Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);

				return m_dbHelper.getReadingPanelBackHistoryItems();
			}

			@Override
			protected void
			onPostExecute(Stack<ReadingPanelHistoryItem> loadedHistoryItems) {
				if (isCancelled() || ReadingPanelBackHistoryManager.this.isClosed()) { return; }

				Log.i(TAG, "Loaded back history size=" + loadedHistoryItems.size() + ", items added before loaded=" + m_editableBackHistory.size());

				// Loaded items are older, so they go to the bottom, below anything pushed while
				// loading.
				m_editableBackHistory.addAll(0, loadedHistoryItems);
				m_loadHistoryTask = null;
				m_hasLoadedBackHistory = true;
				// Sizes differ only when items arrived during loading; their saves were skipped
				// and must be scheduled now.
				if (m_editableBackHistory.size() != loadedHistoryItems.size()) {
					// Any call to applyBackHistory() while history was
					// loading will have been ignored.  So apply it now.
					applyBackHistory();
				}
			}
		});
	}

	/**
	 * Resets the back history.  The changes are not saved immediately, but are
	 *  flushed to the database after a short time delay.  (Thus protecting the
	 *  UI thread from slowing down from the database calls.)
	 */
	public void
	applyBackHistory() {
		verifyNotClosed();
		if (!m_hasLoadedBackHistory) {
			// Do not allow applying history until it has been loaded, so
			// the history will not be overwritten before being loaded.
			// (When history is done loading, onPostExecute() will call
			// applyBackHistory() if necessary.)
			Log.v(TAG, "applyBackHistory() was called before history had been loaded -- ignoring");
			return;
		}

		// Repeated calls just reset the pending delay rather than queuing more saves.
		m_saveReadingPanelBackHistoryItemsCaller.callSoon();
	}

	public void
	submitBackHistoryItem(@NonNull ReadingPanelHistoryItem historyItem) {
		if (!m_hasLoadedBackHistory) {
			// it should be ok to submit history items before we've loaded them from the database
			Log.v(TAG, "submitBackHistoryItem() was called before history had been loaded");
		}

		// Newest item sits on top of the stack, at the end of the list.
		m_editableBackHistory.push(historyItem);
		applyBackHistory();

		Log.v(TAG, "submitHistoryItem() new size=" + m_editableBackHistory.size());
	}

	/**
	 * Removes items from the back history.
	 *
	 * @param item the item to remove
	 */
	public void
	removeBackHistoryItem(@NonNull ReadingPanelHistoryItem item) {
		if (!m_hasLoadedBackHistory) {
			// it should be ok to remove history items before we've loaded them from the database
			Log.v(TAG, "removeBackHistoryItem() was called before history had been loaded");
		}

		// Only a removal that changed the stack schedules a save.
		boolean removed = m_editableBackHistory.remove(item);

		if (removed) {
			applyBackHistory();
		}

		Log.v(TAG, "removeBackHistoryItem() new size=" + m_editableBackHistory.size());
	}

	/**
	 * Returns a list of the most recent back history items.
	 *
	 * @param numberOfItems the maximum number of items to return
	 * @return a list of recent items, with the most recent items appearing first
	 */
	@NonNull
	public List<ReadingPanelHistoryItem>
	getLastHistoryItems(int numberOfItems) {
		if (!m_hasLoadedBackHistory) {
			// it should be ok to get history items before we've loaded them from the database
			Log.v(TAG, "getLastHistoryItems() was called before history had been loaded");
		}

		List<ReadingPanelHistoryItem> items = new ArrayList<>();

		// Walks from the top, newest first; a count of zero or less never matches the stop check,
		// so every item is returned.
		for (int i = m_editableBackHistory.size() - 1; i >= 0; --i) {
			ReadingPanelHistoryItem item = m_editableBackHistory.elementAt(i);
			items.add(item);
			if (items.size() == numberOfItems) { break; }
		}

		return items;
	}

	@Nullable
	public ReadingPanelHistoryItem
	findLastBackHistoryItemForWorksheetSection(@NonNull String worksheetSectionId) {
		List<ReadingPanelHistoryItem> items = findLastHistoryItemsForWorksheetSections(Collections.singletonList(worksheetSectionId), 1);
		// Empty result means no item matched that section.
		return items.size() == 0 ? null : items.get(0);
	}

	@Nullable
	public ReadingPanelHistoryItem
	findLastHistoryItemForWorksheetSections(@NonNull List<String> worksheetSectionIdList) {
		List<ReadingPanelHistoryItem> items = findLastHistoryItemsForWorksheetSections(worksheetSectionIdList, 1);
		return items.size() == 1 ? items.get(0) : null;
	}

	@NonNull
	private List<ReadingPanelHistoryItem>
	findLastHistoryItemsForWorksheetSections(@NonNull List<String> worksheetSectionIdList, int maxCount) {
		if (!m_hasLoadedBackHistory) {
			// it should be ok to get history items before we've loaded them from the database
			Log.v(TAG, "findLastHistoryItemsForWorksheetSections() was called before history had been loaded");
		}

		List<ReadingPanelHistoryItem> items = new ArrayList<>();

		for (int i = m_editableBackHistory.size() - 1; i >= 0; --i) {
			ReadingPanelHistoryItem item = m_editableBackHistory.elementAt(i);
			// The first items found in the newest-first walk are the most recent matches.
			if (worksheetSectionIdList.contains(item.getWorksheetSectionId())) {
				items.add(item);
				if (items.size() == maxCount) { break; }
			}
		}

		return items;
	}

	// ***********************************************************************
	// Private member variables
	// ***********************************************************************

	private static final String TAG = "ReadingPanelBackHistoryManager";

	private final HistoryManagerDatabaseHelper m_dbHelper;
	private Stack<ReadingPanelHistoryItem> m_editableBackHistory;
	private final SharedPreferences m_preferences;
	private int m_nextNavigationId;
	private boolean m_hasLoadedBackHistory;

	private OurAsyncTask<?, ?, ?> m_loadHistoryTask;
	private OurAsyncTask<?, ?, ?> m_saveHistoryTask;

	private final DispatcherCaller m_saveReadingPanelBackHistoryItemsCaller;

	// ***********************************************************************
	// Private methods
	// ***********************************************************************

	private void
	saveReadingPanelHistoryItemsAsync() {
		// A newer snapshot supersedes any save still in flight.
		if (m_saveHistoryTask != null) {
			m_saveHistoryTask.cancel(true);
		}

		// Copies the stack so the background thread never reads the list the UI thread edits.
		final List<ReadingPanelHistoryItem> history = Lists.newArrayList(m_editableBackHistory);
		// Ids up to this one have been handed out; saving it keeps them from being reused after
		// restart.
		final int largestNavigationId = m_nextNavigationId - 1;
		Log.d(TAG, "Starting task to save back history, largestNavigationId=" + largestNavigationId + ", size=" + history.size());
		m_saveHistoryTask = OurAsyncTask.execute(new OurAsyncTask<Void, Void, Void>() {
			@Override
			protected Void
			doInBackground(Void... params) {
				// Low priority so the write does not compete with UI work.
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND + Process.THREAD_PRIORITY_LESS_FAVORABLE);

				// Synchronous commit on the worker thread so the id is on disk before the history
				// write.
				m_preferences.edit().putInt("LargestNavigationId", largestNavigationId).commit();
				m_dbHelper.submitReadingPanelBackHistoryItems(history);
				return null;
			}

			@Override
			protected void
			onPostExecute(Void result) {
				if (isCancelled() || ReadingPanelBackHistoryManager.this.isClosed()) { return; }

				m_saveHistoryTask = null;
			}
		});
	}
}
