/*
 * Lazily creates and caches one instance of each user visual filter kind, plus a combined list of
 * those that apply, for the whole process. Each getter pairs its field with a loaded flag, so a
 * filter that is withheld (left null) is decided once rather than on every call.
 * getUserVisualFilters gathers the non-null results of the individual getters. A license broadcast
 * receiver registered in the constructor re-reads the lexicon reformatting license, and on a
 * change clears the lexicon and list flags, releases the old lexicon filter and runs every change
 * listener so callers can fetch the filters again. The getters and the license update all lock the
 * manager instance.
 */
package com.solvolio.commonlogos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.lansavio.account.OurAccountManager;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.solvolio.commonlogos.communitynotes.CommunityNotesUserVisualFilter;
import com.solvolio.digitallibrary.LicenseManager;
import com.solvolio.digitallibrary.PaddingUserVisualFilter;
import com.solvolio.digitallibrary.ReadingPlanUserVisualFilter;
import com.solvolio.digitallibrary.visualmarkup.BibleTextOnlyUserVisualFilter;
import com.solvolio.digitallibrary.visualmarkup.LexiconReformattingUserVisualFilter;
import com.solvolio.digitallibrary.visualmarkup.UserVisualFilter;
import com.solvolio.digitallibrary.visualmarkup.notes.NotesUserVisualFilter;
import com.solvolio.utility.android.ApplicationUtility;

import java.util.List;
import java.util.Set;

public class VisualFilterManager
{
	/**
	 * The instance is built during class initialization, so the first call to this method also
	 * registers the license receiver.
	 */
	public static VisualFilterManager getInstance()
	{
		return s_instance;
	}

	/**
	 * The list is built once, in a fixed order: Bible text only, community notes, lexicon
	 * reformatting, notes, padding, reading plan, skipping any getter that returns null. The
	 * cached list itself is returned and stays in use until the license receiver clears
	 * m_loadedUserVisualFilters.
	 */
	public synchronized List<UserVisualFilter> getUserVisualFilters()
	{
		if (!m_loadedUserVisualFilters)
		{
			// The timing feeds only the debug log line below.
			long start = System.currentTimeMillis();
			List<UserVisualFilter> filters = Lists.newArrayList();

			BibleTextOnlyUserVisualFilter bibleTextOnlyUserVisualFilter = getBibleTextOnlyUserVisualFilter();
			if (bibleTextOnlyUserVisualFilter != null)
				filters.add(bibleTextOnlyUserVisualFilter);

			CommunityNotesUserVisualFilter communityNotesUserVisualFilter = getCommunityNotesUserVisualFilter();
			if (communityNotesUserVisualFilter != null)
				filters.add(communityNotesUserVisualFilter);

			LexiconReformattingUserVisualFilter lexiconReformattingUserVisualFilter = getLexiconReformattingUserVisualFilter();
			if (lexiconReformattingUserVisualFilter != null)
				filters.add(lexiconReformattingUserVisualFilter);

			NotesUserVisualFilter notesUserVisualFilter = getNotesUserVisualFilter();
			if (notesUserVisualFilter != null)
				filters.add(notesUserVisualFilter);

			PaddingUserVisualFilter paddingUserVisualFilter = getPaddingUserVisualFilter();
			if (paddingUserVisualFilter != null)
				filters.add(paddingUserVisualFilter);

			ReadingPlanUserVisualFilter readingPlanUserVisualFilter = getReadingPlanUserVisualFilter();
			if (readingPlanUserVisualFilter != null)
				filters.add(readingPlanUserVisualFilter);

			long end = System.currentTimeMillis();
			long elapsed = end - start;
			Log.d(TAG, "getUserVisualFilters creation took " + elapsed + "ms");

			m_userVisualFilters = filters;
			m_loadedUserVisualFilters = true;
		}
		return m_userVisualFilters;
	}

	public synchronized BibleTextOnlyUserVisualFilter getBibleTextOnlyUserVisualFilter()
	{
		if (!m_loadedBibleTextOnlyUserVisualFilter)
		{
			Log.d(TAG, "create: BibleTextOnlyUserVisualFilter");
			m_bibleTextOnlyUserVisualFilter = new BibleTextOnlyUserVisualFilter(this);
			m_loadedBibleTextOnlyUserVisualFilter = true;
		}
		return m_bibleTextOnlyUserVisualFilter;
	}

	public synchronized CommunityNotesUserVisualFilter getCommunityNotesUserVisualFilter()
	{
		if (!m_loadedCommunityNotesUserVisualFilter)
		{
			Log.d(TAG, "create: CommunityNotesUserVisualFilter");
			// The filter needs both the product feature and a signed-in account. If either is
			// missing, the field stays null but the loaded flag is still set, and nothing in this
			// class clears this flag, so a later sign-in does not create the filter.
			if (getProductConfiguration().hasCommunityNotes() && isAuthenticated())
				m_communityNotesUserVisualFilter = new CommunityNotesUserVisualFilter(this);
			m_loadedCommunityNotesUserVisualFilter = true;
		}
		return m_communityNotesUserVisualFilter;
	}

	public synchronized LexiconReformattingUserVisualFilter getLexiconReformattingUserVisualFilter()
	{
		if (!m_loadedLexiconReformattingUserVisualFilter)
		{
			Log.d(TAG, "create: LexiconReformattingUserVisualFilter");
			// A null state means the license has not been read yet; the license receiver may
			// already have filled it in before this first call.
			if (m_isLexiconReformattingUnlocked == null)
				updateLexiconReformattingUnlocked();
			// After the update above the state is non-null, so unboxing it here does not fail.
			if (m_isLexiconReformattingUnlocked)
				m_lexiconReformattingUserVisualFilter = new LexiconReformattingUserVisualFilter(this);
			m_loadedLexiconReformattingUserVisualFilter = true;
		}
		return m_lexiconReformattingUserVisualFilter;
	}

	public synchronized NotesUserVisualFilter getNotesUserVisualFilter()
	{
		if (!m_loadedNotesUserVisualFilter)
		{
			Log.d(TAG, "create: NotesUserVisualFilter");
			m_notesUserVisualFilter = new NotesUserVisualFilter(this);
			m_loadedNotesUserVisualFilter = true;
		}
		return m_notesUserVisualFilter;
	}

	public synchronized PaddingUserVisualFilter getPaddingUserVisualFilter()
	{
		if (!m_loadedPaddingUserVisualFilter)
		{
			Log.d(TAG, "create: PaddingUserVisualFilter");
			// Padding is gated on reading plan support and sign-in, the same test as the reading
			// plan filter, and like it is decided once per process.
			if (getProductConfiguration().supportsReadingPlans() && isAuthenticated())
				m_paddingUserVisualFilter = new PaddingUserVisualFilter(this);
			m_loadedPaddingUserVisualFilter = true;
		}
		return m_paddingUserVisualFilter;
	}

	public synchronized ReadingPlanUserVisualFilter getReadingPlanUserVisualFilter()
	{
		if (!m_loadedReadingPlanUserVisualFilter)
		{
			Log.d(TAG, "create: ReadingPlanUserVisualFilter");
			if (getProductConfiguration().supportsReadingPlans() && isAuthenticated())
				m_readingPlanUserVisualFilter = new ReadingPlanUserVisualFilter(this);
			m_loadedReadingPlanUserVisualFilter = true;
		}
		return m_readingPlanUserVisualFilter;
	}

	/**
	 * Listeners live in a set, so adding the same Runnable twice registers it once and a single
	 * remove drops it.
	 */
	public void addUserVisualFiltersChangedListener(Runnable handler)
	{
		m_userVisualFiltersChangedListeners.add(handler);
	}

	public void removeUserVisualFiltersChangedListener(Runnable handler)
	{
		m_userVisualFiltersChangedListeners.remove(handler);
	}

	/**
	 * Always reports visual markup as enabled.
	 */
	public boolean isVisualMarkupEnabled()
	{
		return true;
	}

	private VisualFilterManager()
	{
		// Initialize LicenseManager-related state
		BroadcastReceiver licenseFileChangedReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				// The receiver's intent filter already selects this action; the check guards
				// onReceive against any other intent.
				if (intent.getAction().equals(ACTION_LICENSE_FILE_CHANGED))
				{
					boolean licenseChanged;
					// This locks the manager, so it excludes the synchronized getters that read
					// and write the same fields.
					synchronized (VisualFilterManager.this)
					{
						// This also returns true when the state had never been read, so a first
						// broadcast counts as a change.
						licenseChanged = updateLexiconReformattingUnlocked();

						if (licenseChanged)
						{
							// Invalidate derived data
							m_loadedLexiconReformattingUserVisualFilter = false;
							// Clearing the list flag makes the next getUserVisualFilters call
							// rebuild the list, and clearing the lexicon flag makes it re-run the
							// unlock test.
							m_loadedUserVisualFilters = false;

							// Close the things that may now be closed
							if (m_lexiconReformattingUserVisualFilter != null)
								m_lexiconReformattingUserVisualFilter.release();
						}
					}

					if (licenseChanged)
					{
						// Handlers run on a copy of the set after the lock is released, so a
						// handler that adds or removes listeners does not disturb this loop and
						// other threads can use the getters meanwhile.
						for (Runnable handler : Sets.newHashSet(m_userVisualFiltersChangedListeners))
							handler.run();
					}
				}
			}
		};

		// We can use the application context here because we are a long-lived singleton.
		Context applicationContext = ApplicationUtility.getApplicationContext();
		applicationContext.registerReceiver(licenseFileChangedReceiver,
				new IntentFilter(ACTION_LICENSE_FILE_CHANGED));
	}

	private static final String TAG = "VisualFilterManager";
	private static final String ACTION_LICENSE_FILE_CHANGED = "LicenseManager.ACTION_LICENSE_FILE_CHANGED";
	private static final VisualFilterManager s_instance = new VisualFilterManager();

	private BibleTextOnlyUserVisualFilter m_bibleTextOnlyUserVisualFilter;
	private CommunityNotesUserVisualFilter m_communityNotesUserVisualFilter;
	private LexiconReformattingUserVisualFilter m_lexiconReformattingUserVisualFilter;
	private NotesUserVisualFilter m_notesUserVisualFilter;
	private PaddingUserVisualFilter m_paddingUserVisualFilter;
	private ReadingPlanUserVisualFilter m_readingPlanUserVisualFilter;
	private List<UserVisualFilter> m_userVisualFilters;

	private boolean m_loadedBibleTextOnlyUserVisualFilter;
	private boolean m_loadedCommunityNotesUserVisualFilter;
	private boolean m_loadedLexiconReformattingUserVisualFilter;
	private boolean m_loadedNotesUserVisualFilter;
	private boolean m_loadedPaddingUserVisualFilter;
	private boolean m_loadedReadingPlanUserVisualFilter;
	private boolean m_loadedUserVisualFilters;

	private final Set<Runnable> m_userVisualFiltersChangedListeners = Sets.newHashSet();

	/**
	 * Null until the license is first read; after that it holds the last value LicenseManager
	 * reported.
	 */
	private Boolean m_isLexiconReformattingUnlocked;

	private ISharedProductConfiguration getProductConfiguration()
	{
		return LogosServices.getProductConfiguration(ApplicationUtility.getApplicationContext());
	}

	private boolean isAuthenticated()
	{
		return OurAccountManager.getInstance().isAuthenticated();
	}

	/**
	 * Updates the cached lexicon reformatting unlocked state. Returns true if the cached state may have changed.
	 */
	private synchronized boolean updateLexiconReformattingUnlocked()
	{
		// Example: previous null gives true; previous true and now false gives true; previous true
		// and now true gives false.
		Boolean wasLexiconReformattingUnlocked = m_isLexiconReformattingUnlocked;
		m_isLexiconReformattingUnlocked = LicenseManager.getInstance().isFeatureUnlocked("FEATURE:LEXICON-REFORMATTING");
		return wasLexiconReformattingUnlocked == null
				|| wasLexiconReformattingUnlocked.booleanValue() != m_isLexiconReformattingUnlocked.booleanValue();
	}
}
