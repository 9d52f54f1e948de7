/*
 * Loads a verse map from a resource on a background queue and publishes the long titles of its
 * books as the suggestion list through the data-changed callback. Setting the data-changed
 * callback starts the first load. Later calls to startLoadingData reuse the loaded map and
 * republish the book list. The loading flag stops a second load from being submitted while one is
 * pending. The closed flag makes late results be ignored. The data-changed callback must be set
 * before a load finishes, because it is called without a null check.
 */
package com.solvolio.commonlogos;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.VerseMapBookEntryData;
import com.solvolio.digitallibrary.VerseMapChapterEntryData;
import com.solvolio.digitallibrary.VerseMapData;
import com.solvolio.utility.RunnableOfT;
import com.solvolio.utility.android.AsyncWorkUnit;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;

import java.io.Closeable;
import java.util.Collections;
import java.util.List;

/**
 * Auto-complete model for resources. Currently the model only supports a list of Bible book names.
 */
public class ResourceAutoCompleteModel implements Closeable
{
	private enum State
	{
		BOOK,
		CHAPTER,
		VERSE
	}

	private boolean m_isDataLoaded;
	private boolean m_isLoadingData;
	private boolean m_closed;
	private final QueuedAsyncTaskRunner<AsyncWorkUnit<?>> m_runner =
		new QueuedAsyncTaskRunner<>("ResourceAutoCompleteModelRunner");

	private List<String> m_data;
	private Resource m_resource;
	private VerseMapData m_verseMapData;
	private VerseMapBookEntryData m_bookEntryData;
	private VerseMapChapterEntryData m_chapterEntryData;
	private String m_currentBook;
	private String m_currentChapter;
	private String m_requestedResourceId;
	private State state;

	private RunnableOfT<List<String>> m_dataChangedCallback;
	private RunnableOfT<String> m_itemClickedCallback;

	public void setDataChangedCallback(RunnableOfT<List<String>> dataChangedCallback)
	{
		m_dataChangedCallback = dataChangedCallback;

		if (!m_isDataLoaded && !m_isLoadingData)
			startLoadingData();
	}

	public void setItemClickedCallback(RunnableOfT<String> itemClickedCallback)
	{
		m_itemClickedCallback = itemClickedCallback;
	}

	public void startLoadingData()
	{
		verifyNotClosed();

		if (m_isDataLoaded)
		{
			if (m_verseMapData != null)
				loadBookData();
			return;
		}

		if (m_isLoadingData)
			return;

		m_isLoadingData = true;
		m_runner.submit(new AsyncWorkUnit<VerseMapData>()
		{
			@Override
			protected VerseMapData doInBackground()
			{
				// The resource is reopened only when none is open or its id differs from the
				// requested one; with no requested id, the best available default resource is used
				// instead.
				if (m_resource == null || !m_resource.getResourceId().equals(m_requestedResourceId))
				{
					if (m_requestedResourceId != null)
						m_resource = LogosServices.getOpenResourceHelper().openResource(m_requestedResourceId, true);
					else
						m_resource = CommonLogosServices.getOpenResourceHelper().openBestAvailableDefaultResource(true);
				}

				if (m_resource == null)
					return null;

				return m_resource.loadVerseMap(getWorkState());
			}

			@Override
			protected void onPostExecute(VerseMapData result)
			{
				// Results arriving after close or cancellation are dropped without touching any
				// flags.
				if (m_closed || getWorkState().isCancelled())
					return;

				m_isLoadingData = false;
				m_verseMapData = result;
				if (result != null) {
					m_isDataLoaded = true;
					loadBookData();
				} else {
					// A null map publishes an empty list and leaves m_isDataLoaded false, so the
					// next startLoadingData submits a new load.
					m_dataChangedCallback.run(Collections.emptyList());
				}
			}
		});
	}

	/**
	 * Resets navigation to the book level and rebuilds m_data in the map's book order, skipping
	 * books whose long title is null.
	 */
	private void loadBookData() {
		state = State.BOOK;
		m_data = Lists.newArrayList();
		m_bookEntryData = null;
		m_chapterEntryData = null;
		m_currentBook = "";
		m_currentChapter = "";

		for (VerseMapBookEntryData book : m_verseMapData.books) {
			String longTitle = book.getLongTitle();
			if (longTitle != null)
				m_data.add(longTitle);
		}

		m_dataChangedCallback.run(m_data);
	}

	@Override
	public void close()
	{
		verifyNotClosed();

		m_runner.cancelAll();

		m_closed = true;
	}

	private void verifyNotClosed()
	{
		// Once closed, this throws IllegalArgumentException, so calling close a second time also
		// fails.
		Preconditions.checkArgument(!m_closed);
	}
}
