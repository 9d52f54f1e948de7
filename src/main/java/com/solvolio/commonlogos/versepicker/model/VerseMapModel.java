/*
 * Drives a three-level book, chapter and verse picker: it loads a resource's verse map through a
 * queued background runner, builds grids of clickable cells from that map, and turns search text
 * into navigation. Subclasses supply the views, click handlers, grid width and the started,
 * finished and error callbacks, while this base keeps the selected book and chapter, the loaded
 * data and the opened resource. Loads and KeyLink lookups share one runner, a new KeyLink cancels
 * any pending load or KeyLink, and results are dropped once the model is closed or the unit is
 * cancelled. attachFragmentView must run before detach or the search bar helpers, and the grid
 * builders need data to have been loaded. Many members call verifyNotClosed and throw
 * IllegalStateException after close.
 */
package com.solvolio.commonlogos.versepicker.model;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.solvolio.commonlogos.ApplicationActivity;
import com.solvolio.commonlogos.CanonInfo;
import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.EnumAsyncWorkUnit;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.LogosUriUtility;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.SettingsModel;
import com.solvolio.commonlogos.versepicker.view.VerseMapFragment;
import com.solvolio.datatypes.CommonDataTypes;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.KeyLinkError;
import com.solvolio.digitallibrary.KeyLinkRequest;
import com.solvolio.digitallibrary.KeyLinkResult;
import com.solvolio.digitallibrary.Resource;
import com.solvolio.digitallibrary.ResourceDisplaySettings;
import com.solvolio.digitallibrary.VerseMapBookEntryData;
import com.solvolio.digitallibrary.VerseMapChapterEntryData;
import com.solvolio.digitallibrary.VerseMapData;
import com.solvolio.navigation.ScreenNavigator;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.ClearableAutoCompleteTextView;
import com.solvolio.utility.android.CrashUtility;
import com.solvolio.utility.android.EditorActionUtility;
import com.solvolio.utility.android.LogosGridView;
import com.solvolio.utility.android.QueuedAsyncTaskRunner;

import java.io.Closeable;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Model behind VerseMapFragment.
 *
 * Provides UI binding helpers and implementation for:
 * <ul>
 *     <li>Loading books, chapters, and verses to supply the grids of items for picking.</li>
 *     <li>Using a worker thread to load data and KeyLink searches.</li>
 *     <li>Selecting the default resource to use for verse map data if not specified.</li>
 * </ul>
 */
public abstract class VerseMapModel implements Closeable {
    protected ApplicationActivity m_activity; // Not final because of changeActivity and close

    /**
     * Read for the color scheme, which picks the default cell tint in createCell and the color
     * given to the NONE canon section.
     */
    protected final SettingsModel m_settingsModel;
    /**
     * Verse map from the last successful load; the grid builders and createReference dereference
     * it, so they must run only after onDataLoaded.
     */
    protected VerseMapData m_data;
    protected VerseMapBookEntryData m_bookEntryData;
    protected VerseMapChapterEntryData m_chapterEntryData;
    /**
     * Selected book, set together with m_chapterNumber by setLocation, where a chapter without a
     * book is rejected.
     */
    protected Integer m_canonicalBookNumber;
    protected String m_chapterNumber;
    protected Button m_goButton;
    protected boolean m_closed;

    /**
     * Resource id given to the constructor; used to open the resource on the first load, and as
     * the navigation id until a resource is open.
     */
    private final String m_requestedResourceId;
    /**
     * Opened lazily by the first load inside doInBackground and reused by later loads; closed from
     * the runner's shutdown callback in close.
     */
    private Resource m_resource;
    /**
     * Set only after a load returns data; lets startLoadingData report the cached data instead of
     * loading again, and is cleared by reloadVerseMapData.
     */
    private boolean m_isDataLoaded;
    private final QueuedAsyncTaskRunner<EnumAsyncWorkUnit<?, VerseMapWorkUnitKind>> m_runner;
    /**
     * Single-kind set built once and reused by isLoadingData to ask about pending load work.
     */
    private final EnumSet<VerseMapWorkUnitKind> m_loadDataWorkUnit;
    private ClearableAutoCompleteTextView m_verseMapSearchBar;
    private TextWatcher m_textWatcher;
    /**
     * True only while setVerseMapSearchBarText is inside setText, so the text watcher can tell
     * programmatic edits from typing.
     */
    private boolean m_settingVerseMapSearchBarText;
    /**
     * Theme values filled by setStyledAttributes: the cell background drawable id, the cell text
     * color and the five colors cycled by canon section.
     */
    private int m_cellBackgroundDrawable;
    private int m_cellTextColor;
    private int[] m_versePickerButtonColors;
    /**
     * Color already handed to each canon section by getCanonSectionColor; the number of entries
     * also picks the next color index.
     */
    private Map<CanonInfo.Section, Integer> m_canonColors;
    protected Button m_reloadButton;
    /**
     * Reference text; when not null, only books whose reference intersects it get a cell in the
     * books grid.
     */
    private String m_referenceFilter;

    // The currently selected book and chapter views in the grids.
    protected View selectedBookBtnView, selectedChapterView;

    /**
     * Creates a VerseMapModel.
     *
     * @param activity application activity owning this fragment.
     * @param resourceId optional resource id of the Bible resource to open for data. Null allowed.
     *                   If no resourceId is passed, the best available Bible resource will
     *                   be picked.
     * @param referenceFilter optional reference used to filter the books shown. Null allowed.
     */
    public VerseMapModel(ApplicationActivity activity, String resourceId, String referenceFilter) {
        // A null activity is rejected up front because settings, theme attributes and every view
        // builder go through it.
        if (activity == null) {
            throw new IllegalArgumentException("activity");
        }

        m_activity = activity;
        m_settingsModel = LogosServices.getSettingsModel(activity.getApplicationContext());
        m_requestedResourceId = resourceId;
        // One queued runner carries both verse map loads and KeyLink lookups, so either kind can
        // be cancelled or queried by its enum tag.
        m_runner = new QueuedAsyncTaskRunner<>("VerseMapModelRunner");
        m_loadDataWorkUnit = EnumSet.of(VerseMapWorkUnitKind.LoadData);
        setStyledAttributes(activity);
        m_canonColors = Maps.newHashMap();
        m_referenceFilter = referenceFilter;
    }

    /**
     * Drops the activity and marks the model closed before shutting the runner down, so work
     * callbacks that run later see m_closed and skip their UI work. The resource is closed from
     * the shutdown listener rather than here, once the runner reports it has shut down.
     */
    @Override
    public void close() {
        m_activity = null;
        m_closed = true;
        m_runner.shutdown(new QueuedAsyncTaskRunner.ShutdownListener() {
            @Override
            public void onShutdown() {
                if (m_resource != null) {
                    m_resource.close();
                }
            }
        });
    }

    /**
     * Undoes attachFragmentView: cancels queued work, removes the text watcher and focus listener,
     * and drops the search bar and go button. It dereferences the search bar, so it must follow
     * attachFragmentView; the editor action and reload click listeners stay on their views.
     */
    public void detach() {
        verifyNotClosed();

        cancelBackgroundActivity();
        m_goButton = null;
        m_verseMapSearchBar.removeTextChangedListener(m_textWatcher);
        m_verseMapSearchBar.setOnFocusChangeListener(null);
        m_textWatcher = null;
        m_verseMapSearchBar = null;
    }

    /** Changes the Activity, such as for a configuration change. */
    public void changeActivity(ApplicationActivity activity) {
        // Rereads the theme attributes so cells built afterwards use the new activity's styling;
        // colors already cached in m_canonColors are kept.
        verifyNotClosed();

        m_activity = activity;
        setStyledAttributes(activity);
    }

    /**
     * Gets the currently selected book.
     *
     * @return canonical book number or null if no book is selected.
     */
    public Integer getCanonicalBookNumber() {
        verifyNotClosed();

        return m_canonicalBookNumber;
    }

    public String getChapterNumber() {
        verifyNotClosed();

        return m_chapterNumber;
    }

    /**
     * Not guarded by verifyNotClosed; before a resource is open it falls back to the requested id,
     * which may be null.
     */
    public String getResourceId() {
        return m_resource != null ?
                m_resource.getResourceId() : m_requestedResourceId;
    }

    /**
     * Gets the resource owned by the model, or null if not yet selected or loaded.
     */
    public Resource getResource() {
        verifyNotClosed();

        return m_resource;
    }

    /**
     * Navigate the activity to a view of a Bible reference.
     *
     * @param reference reference to Bible (or Bible subset) reference
     */
    public void navigateToEntry(IBibleReference reference) {
        // A null id means no resource was opened and none was requested, so the user gets a toast
        // and a warning is reported instead of navigating.
        String resId = getResourceId();
        if (resId != null) {
            startReadActivityFromPosition(LogosUriUtility.createLogosResUri(resId, reference));
        } else {
            Toast.makeText(m_activity, R.string.navigation_failed, Toast.LENGTH_SHORT).show();
            CrashUtility.reportWarning(
                Log.WARN, "VerseMapModel",
                "Verse picker navigation failed: " +
                        "resource=" + m_resource + ", " +
                        "requestedResourceId=" + m_requestedResourceId);
        }
    }

    /**
     * Handles a search from the search bar.
     * @param searchString search string to parse as a Bible reference, or to have KeyLink look up.
     */
    public void handleVerseMapSearch(String searchString) {
        // Null or empty input is ignored. Text that parses as a Bible reference in the current
        // locale navigates directly; otherwise a KeyLink lookup starts unless one is already
        // pending, so repeated Enter presses don't queue extra lookups.
        if (searchString != null && searchString.length() != 0) {
            IBibleReference reference =
                    (IBibleReference)CommonDataTypes.getInstance().getBibleDataType()
                    .getCurrentLocaleFormatInfo().parseReference(searchString);
            if (reference != null) {
                navigateToEntry(reference);
            } else if (!hasPendingKeylink()) {
                // getResource throws IllegalStateException after close, and passes null when no
                // resource has been opened yet.
                startKeyLink(new KeyLinkRequest(searchString, getResource(), true, false));
            }
        }
    }

    /** Starts a KeyLink request. */
    public void startKeyLink(KeyLinkRequest request) {
        verifyNotClosed();

        // Cancel any pending data load or KeyLink.
        EnumAsyncWorkUnit.cancelWork(m_runner, EnumSet.of(VerseMapWorkUnitKind.LoadData, VerseMapWorkUnitKind.PerformKeyLink));

        // A load cancelled here skips its onPostExecute work, so m_data is left as it was and
        // onDataLoaded is not called for it.
        m_runner.submit(new KeyLinkWorkUnit(request));
    }

    /** Cancels all background activity. */
    public void cancelBackgroundActivity() {
        // Has no verifyNotClosed check, so detach and later callers can use it regardless of the
        // closed flag.
        if (m_runner != null) {
            m_runner.cancelAll();
        }
    }

    /** Returns true if data is being loaded on the background thread. */
    public boolean isLoadingData() {
        verifyNotClosed();

        // Cancelled loads that are still queued don't count, so a new load can be submitted right
        // after a cancel.
        return EnumAsyncWorkUnit.hasPendingUncancelledWork(m_runner, m_loadDataWorkUnit);
    }

    public boolean canGoUp() {
        verifyNotClosed();
        // Going up needs an open resource, a selected book and no load in flight.
        return m_resource != null && m_canonicalBookNumber != null && !isLoadingData();
    }

    public boolean canReloadVerseMap() {
        verifyNotClosed();
        // Reload is offered only when the resource reports that its verse map can be deleted,
        // which reloadVerseMapData does first.
        return m_resource != null && m_resource.canDeleteVerseMap();
    }

    public abstract void goUp();

    protected abstract void hideError();

    protected abstract void onSearchWorkStarted(boolean backgroundActivity);

    protected abstract void onSearchWorkFinished();

    protected abstract void onWorkStarted(boolean backgroundActivity);

    protected abstract void onWorkFinished();

    protected abstract void showError();

    protected abstract void onDataLoaded();

    public abstract void attachViews(LayoutInflater inflater, View bookListFrame);


    /**
     * Announces background work to the subclass before starting; if data is already loaded,
     * onDataLoaded follows at once on the calling thread.
     */
    public void loadVerseMapData() {
        onWorkStarted(true);
        startLoadingData();
    }

    public abstract void reloadAllViews();

    protected abstract void reloadBooksView();



    protected boolean hasPendingKeylink() {
        // Looks for PerformKeyLink units on the runner; handleVerseMapSearch uses it to drop a
        // search while a lookup is pending.
        return EnumAsyncWorkUnit.hasPendingWork(
                m_runner, EnumSet.of(VerseMapWorkUnitKind.PerformKeyLink), true);
    }

    public void setLocation(Integer canonicalBookNumber, String chapterNumber) {
        verifyNotClosed();

        // The location can't change while a load is pending. Both values may be null, or a book
        // alone may be given; a chapter without a book throws IllegalArgumentException.
        if (isLoadingData()) {
            throw new IllegalStateException();
        }

        if (chapterNumber != null && canonicalBookNumber == null) {
            throw new IllegalArgumentException("canonicalBookNumber");
        }

        m_canonicalBookNumber = canonicalBookNumber;
        m_chapterNumber = chapterNumber;
    }

    /**
     * Stores the fragment's controls and wires them: Enter in the search bar hides the keyboard
     * and searches the trimmed text, edits refresh the books grid and the go button, focus changes
     * set the go button and hide the keyboard, and the reload button clears the error and reloads
     * the map.
     */
    protected void attachFragmentView(final ClearableAutoCompleteTextView searchBar, final Button goButton, final Button reloadButton, final VerseMapFragment fragment) {
        m_verseMapSearchBar = searchBar;
        m_goButton = goButton;
        m_reloadButton = reloadButton;
        searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
                return EditorActionUtility.handleEnterKey(actionId, event, new Runnable() {
                    @Override
                    public void run() {
                        hideKeyBoard(fragment.getView());
                        handleVerseMapSearch(v.getText().toString().trim());
                    }
                        }
                );
            }
        });


        m_textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set through setVerseMapSearchBarText skips the books reload; the go button
                // below still updates for it.
                if (!m_settingVerseMapSearchBarText) {
                    reloadBooksView();
                }

                // The go button shows only while the bar holds text, so clearing the bar to empty
                // hides it.
                if (StringUtility.isNullOrEmpty(s.toString())) {
                    m_goButton.setVisibility(View.GONE);
                } else {
                    m_goButton.setVisibility(View.VISIBLE);
                }
            }
        };
        m_verseMapSearchBar.addTextChangedListener(m_textWatcher);

        m_verseMapSearchBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On any focus change, gained or lost, the go button follows whether a book is
                // selected rather than the bar's text, and the keyboard is hidden either way.
                if ((m_canonicalBookNumber) != null) {
                    m_goButton.setVisibility(View.VISIBLE);
                } else {
                    m_goButton.setVisibility(View.GONE);
                }
                hideKeyBoard(fragment.getView());
            }
        });

		m_reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideError();
				reloadVerseMapData();
			}
		});
    }

    /**
     * Deletes the stored verse map on the resource and clears m_isDataLoaded, so startLoadingData
     * queues a fresh load instead of reporting the old m_data. Needs an open resource, which
     * canReloadVerseMap checks.
     */
    protected void reloadVerseMapData() {
        m_resource.deleteVerseMap();
        m_isDataLoaded = false;
        loadVerseMapData();
    }

    /**
     * Hides the keyboard through the activity, so it needs a live activity; m_activity is null
     * after close.
     */
    protected void hideKeyBoard(View v) {
        m_activity.hideSoftKeyboard();
    }

    /**
     * Guard called by the accessors and actions that must not run after close.
     */
    protected void verifyNotClosed() {
        if (m_closed) {
            throw new IllegalStateException();
        }
    }

    /**
     * Reads the picker's theme attributes through one TypedArray; indices 0 to 6 follow the order
     * of attrs, so adding an attribute means updating both. Missing attributes fall back to 0 for
     * the drawable and the canon colors, and to the given fallback for the text color.
     */
    private void setStyledAttributes(Context context) {
        int[] attrs = {
                R.attr.versePickerButtonBackground,
                R.attr.versePickerTextColor,
                R.attr.versePickerButtonCanonOne,
                R.attr.versePickerButtonCanonTwo,
                R.attr.versePickerButtonCanonThree,
                R.attr.versePickerButtonCanonFour,
                R.attr.versePickerButtonCanonFive
        };
        TypedArray a = context.obtainStyledAttributes(attrs);
        m_cellBackgroundDrawable = a.getResourceId(0, 0);
        m_cellTextColor = a.getColor(1, 0xFFC0C0C0);
        m_versePickerButtonColors = new int[] {
                a.getColor(2, 0),
                a.getColor(3, 0),
                a.getColor(4, 0),
                a.getColor(5, 0),
                a.getColor(6, 0)};
        // Recycled only after every value has been copied into fields, as TypedArray requires.
        a.recycle();
    }

    /**
     * Handles three cases: data already loaded calls onDataLoaded at once, a load already pending
     * is left to finish, and otherwise one LoadData unit is queued. It never queues a second load
     * while an uncancelled one is pending.
     */
    protected void startLoadingData() {
        verifyNotClosed();

        if (m_isDataLoaded) {
            onDataLoaded();
        } else if (!isLoadingData()) {
            m_runner.submit(new EnumAsyncWorkUnit<VerseMapData, VerseMapWorkUnitKind>(VerseMapWorkUnitKind.LoadData) {
                @Override
                protected VerseMapData doInBackground() {
                    // The resource is opened only once, by the requested id if one was given, else
                    // the best available default resource; later loads reuse it.
                    if (m_resource == null) {
                        if (m_requestedResourceId != null) {
                            m_resource = LogosServices.getOpenResourceHelper().openResource(m_requestedResourceId, true);
                        } else {
                            m_resource = CommonLogosServices.getOpenResourceHelper().openBestAvailableDefaultResource(true);
                        }
                    }
					
					// No resource means null data, which onPostExecute turns into showError.
					if (m_resource != null) {				
						return VerseMapModel.this.m_resource.loadVerseMap(getWorkState());
					}
					return null;
                }

                @Override
                protected void onPostExecute(VerseMapData result) {
                    // Results are dropped if the model closed or the unit was cancelled meanwhile,
                    // and then no callback fires. On null data onWorkFinished and showError run;
                    // on success only onDataLoaded is called here.
                    if (!m_closed && !getWorkState().isCancelled()) {
                        m_data = result;
                        
                        if (m_data == null) {
                            onWorkFinished();
                            showError();
                        }
                        else {
                            m_isDataLoaded = true;
                            onDataLoaded();
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the verse grid for the selected book and chapter, wrapped in the grid-list layout.
     * Returns null when either isn't found in m_data, for example a chapter number the book
     * doesn't contain. Needs loaded data.
     */
    protected View makeVersesGridView() {
        // Find the chapter information
        VerseMapBookEntryData bd = null;
        for (VerseMapBookEntryData b : m_data.books) {
            if (b.canonicalNumber == m_canonicalBookNumber) {
                bd = b;
                break;
            }
        }

        if (bd != null) {
            VerseMapChapterEntryData cd = null;
            for (VerseMapChapterEntryData c : bd.chapters) {
                // Chapters match by their number string; TextUtils.equals also treats two nulls as
                // equal.
                if (TextUtils.equals(c.number, m_chapterNumber)) {
                    cd = c;
                    break;
                }
            }

            if (cd != null) {
                View root = m_activity.getLayoutInflater().inflate(R.layout.verse_map_grid_list, null);
                ViewGroup layout = root.findViewById(R.id.verse_map_list_layout);
                View grid = makeVersesGridView(cd);
                layout.addView(grid);
                return root;
            }
        }

        return null;
    }

    /**
     * Same book lookup as the verse grid, wrapped the same way; returns null when the selected
     * book isn't in m_data.
     */
    protected View makeChaptersGridView() {
        // Find the book information
        VerseMapBookEntryData bd = null;
        for (VerseMapBookEntryData b : m_data.books) {
            if (b.canonicalNumber == m_canonicalBookNumber) {
                bd = b;
                break;
            }
        }

        if (bd != null) {
            View root = m_activity.getLayoutInflater().inflate(R.layout.verse_map_grid_list, null);
            ViewGroup layout = root.findViewById(R.id.verse_map_list_layout);
            View grid = makeChaptersGridView(bd);
            layout.addView(grid);
            return root;
        }

        return null;
    }

    /**
     * Splits m_data.books into runs of consecutive books with the same grouping, one grid per run,
     * with a 5-pixel spacer between grids. For groupings A, A, B: the first A only records the
     * group, B flushes [A, A] as the first grid with no spacer, and after the loop a spacer and
     * the [B] grid are added. A grouping that reappears later starts a new grid.
     */
    protected View makeBooksGridView() {
        ViewGroup root = (ViewGroup) m_activity.getLayoutInflater()
                .inflate(R.layout.verse_map_book_list, null);

        // Starts empty so the first book opens a new group, unless its grouping is itself empty,
        // in which case it simply joins the current run.
        String group = "";
        boolean first = true;

        // One grid per book grouping, separated by spacers.
        List<VerseMapBookEntryData> books = Lists.newArrayList();
        for (VerseMapBookEntryData b : m_data.books) {
            if (!group.equals(b.grouping)) {
                if (books.size() != 0) {
                    View grid = makeBooksGridView(books.toArray(new VerseMapBookEntryData[books.size()]));

                    if (!first) {
                        TextView spacer = new AppCompatTextView(m_activity);
                        spacer.setHeight(5);
                        root.addView(spacer);
                    }

                    root.addView(grid);

                    books = Lists.newArrayList();
                    first = false;
                }

                group = b.grouping;
            }

            books.add(b);
        }

        // first is false only once a grid has been added, so this trailing spacer lands between
        // grids and never before a lone one.
        if (!first) {
            TextView spacer = new AppCompatTextView(m_activity);
            spacer.setHeight(5);
            root.addView(spacer);
        }

        if (books.size() != 0) {
            View grid = makeBooksGridView(books.toArray(new VerseMapBookEntryData[0]));
            root.addView(grid);
        }

        return root;
    }


    /**
     * Fills one grid with a cell per book in the group, tinted by canon section and labelled with
     * the book's medium-length name. With a filter set, books whose reference doesn't intersect it
     * are skipped, so a group can end up with no cells. When shouldSelectItems is true, the
     * selected book's cell is marked and kept in selectedBookBtnView.
     */
    private LogosGridView makeBooksGridView(final VerseMapBookEntryData[] bookGroup) {

        View root = m_activity.getLayoutInflater()
                .inflate(R.layout.verse_map_grid, null);

        LogosGridView grid = root.findViewById(R.id.verse_map_grid);
        grid.setWidth(calculateGridWidth());

        for (final VerseMapBookEntryData entry : bookGroup) {
            int color = getCanonSectionColor(entry.canonSection, m_activity);
            IDataTypeReference bookRef = m_data.loadReference(entry, null);
            if (m_referenceFilter != null) {
                // The filter reference is loaded again for each book in the group.
                IBibleReference filterRef = (IBibleReference) LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()).tryLoadReference(m_referenceFilter);
                if (!filterRef.intersectsWithConversion(bookRef)) {
                    continue;
                }

            }
            AppCompatTextView cell = createCell(bookRef.renderCurrentLocalePlainTextMedium(), color);
            setOnBookClickListener(cell, entry);

            if (shouldSelectItems()) {
                if (m_canonicalBookNumber != null && m_canonicalBookNumber == entry.canonicalNumber) {
                    cell.setSelected(true);
                    selectedBookBtnView = cell;
                }
            }
            grid.addView(cell);
        }

        grid.populateGrid();

        return (LogosGridView)root;
    }

    protected abstract float calculateGridWidth();

    /**
     * One cell per chapter in the book's order, each tagged with the book's rendered name; no
     * reference filter applies here. When selecting, the chapter is matched by its number string
     * and kept in selectedChapterView.
     */
    protected View makeChaptersGridView(final VerseMapBookEntryData book) {
        View root = m_activity.getLayoutInflater()
                .inflate(R.layout.verse_map_grid, null);

        LogosGridView grid = root.findViewById(R.id.verse_map_grid);
        grid.setWidth(calculateGridWidth());

        for (final VerseMapChapterEntryData chapter : book.chapters) {
                AppCompatTextView cell = createCell(chapter.number, null);
                cell.setTag(m_data.loadReference(book, null).renderCurrentLocalePlainText());
                setOnChapterClickListener(cell, chapter);

                if (shouldSelectItems()) {
                    if (m_chapterNumber != null) {
                            if (m_chapterNumber.equals(chapter.number)) {
                                cell.setSelected(true);
                                selectedChapterView = cell;
                            }
                    }
                }
            grid.addView(cell);
        }

        grid.populateGrid();

        return root;
    }

    /**
     * Verse cells run from 1 to lastVerse inclusive, each tagged with its Integer number; a
     * lastVerse of 5 gives cells 1 to 5, and 0 gives an empty grid.
     */
    protected View makeVersesGridView(final VerseMapChapterEntryData chapter) {
        View root = m_activity.getLayoutInflater()
                .inflate(R.layout.verse_map_grid, null);

        LogosGridView grid = root.findViewById(R.id.verse_map_grid);
        grid.setWidth(calculateGridWidth());

        for (int i = 1; i <= chapter.lastVerse; i++) {
            final Integer verseNumber = i;
            AppCompatTextView cell = createCell(verseNumber.toString(), null);
            cell.setTag(verseNumber);
            setOnVerseClickListener(cell, verseNumber);
            grid.addView(cell);
        }

        grid.populateGrid();

        return root;
    }

    protected abstract void setOnVerseClickListener(AppCompatTextView cell, int verseNumber);

    protected abstract void setOnChapterClickListener(AppCompatTextView cell, final VerseMapChapterEntryData chapter);

    protected abstract void setOnBookClickListener(AppCompatTextView cell, final VerseMapBookEntryData book);

    public abstract boolean shouldSelectItems();

    /**
     * Builds a single-line, centered, clickable cell in the bundled source_sans_pro font with the
     * theme text color. A null color falls back to a gray chosen by the color scheme. The theme
     * background drawable is multiplied by the color, so white areas take the tint and darker
     * areas stay darker.
     */
    protected final AppCompatTextView createCell(String text, Integer color) {
        AppCompatTextView cell = new AppCompatTextView(m_activity);

        // Force the cells to be one line.
        cell.setMaxLines(1);
        cell.setEllipsize(TextUtils.TruncateAt.END);
        cell.setHorizontallyScrolling(true);

        cell.setGravity(Gravity.CENTER);
        cell.setText(text);
        cell.setClickable(true);
        cell.setTypeface(ResourcesCompat.getFont(m_activity.getApplicationContext(), R.font.source_sans_pro));
        cell.setTextColor(m_cellTextColor);

        if (color == null) {
            if (m_settingsModel.getColorScheme() == ResourceDisplaySettings.ColorScheme.LOW_LIGHT) {
                color = Color.parseColor("#666666");
            } else {
                color = Color.parseColor("#f8f8f8");
            }
        }

        // Tint the cell background with a MULTIPLY filter.
        ColorFilter colorFilter = new PorterDuffColorFilter(color.intValue(), PorterDuff.Mode.MULTIPLY);
        Drawable drawable = m_activity.getResources().getDrawable(m_cellBackgroundDrawable);
        drawable.setColorFilter(colorFilter);
        cell.setBackgroundDrawable(drawable);

        return cell;
    }

    /**
     * Gives each canon section one color and caches it. A new non-NONE section takes the theme
     * color at index cache size mod five, so sections get colors in order of first request and the
     * sixth distinct entry wraps to index 0. NONE gets the scheme's picker color instead, but once
     * cached it still counts toward the index: NONE first and then a section gives that section
     * index 1.
     */
    public int getCanonSectionColor(CanonInfo.Section canon, Context cxt) {
        Integer color = m_canonColors.get(canon);
        int res;
        if (color == null) {
            if (canon != CanonInfo.Section.NONE) {
                int index = m_canonColors.size();
                index %= m_versePickerButtonColors.length;
                res = m_versePickerButtonColors[index];
            } else if (m_settingsModel.getColorScheme() == ResourceDisplaySettings.ColorScheme.LOW_LIGHT) {
                res = ContextCompat.getColor(cxt, R.color.verse_picker_lowlight_color);
            } else {
                res = ContextCompat.getColor(cxt, R.color.verse_picker_color);
            }
            m_canonColors.put(canon, res);
        } else {
            res = color.intValue();
        }

        return res;
    }

    /**
     * Builds dotted reference text from the verse map's data type and the parts given, then loads
     * it. With data type T, book 40, chapter "5" and verse 3 the text is T.40.5.3; a null chapter
     * drops the verse as well, giving T.40.
     */
    protected IBibleReference createReference(int book, String chapter, Integer verse) {
        String refText = m_data.dataType + "." + book;
        if (chapter != null) {
            refText += "." + chapter;
            if (verse != null) {
                refText += "." + verse;
            }
        }
        return (IBibleReference)LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()).tryLoadReference(refText);
    }

    /**
     * Needs the search bar stored by attachFragmentView.
     */
    protected String getVerseMapSearchBarText() {
        return m_verseMapSearchBar.getText().toString();
    }

    /**
     * The flag brackets setText because TextWatcher callbacks run synchronously inside it, so
     * afterTextChanged skips reloadBooksView for this change only.
     */
    protected void setVerseMapSearchBarText(String value) {
        m_settingVerseMapSearchBarText = true;
        m_verseMapSearchBar.setText(value);
        m_settingVerseMapSearchBarText = false;
    }

    /**
     * Navigates back, passing the given resource location as the result.
     */
    private void startReadActivityFromPosition(Uri resUri) {
        // Returns to the previous screen with the URI string as its result rather than opening a
        // reader from here.
        ScreenNavigator.get(m_activity).goBackWithResult(resUri.toString());
    }

    /**
     * Tags for runner work, so loads and KeyLink lookups can be cancelled or queried as groups.
     */
    enum VerseMapWorkUnitKind {
        LoadData,
        PerformKeyLink
    }

    /**
     * Runs one KeyLink lookup on the runner and acts on its error code in onPostExecute: success
     * navigates back with the found position, known failures show a toast, and other codes are
     * only logged. onSearchWorkStarted runs first, but onSearchWorkFinished is skipped when the
     * model closed or the unit was cancelled.
     */
    protected final class KeyLinkWorkUnit extends EnumAsyncWorkUnit<Pair<Uri, KeyLinkError>, VerseMapWorkUnitKind> {
        private final KeyLinkRequest m_request;

        public KeyLinkWorkUnit(KeyLinkRequest request) {
            super(VerseMapWorkUnitKind.PerformKeyLink);
            m_request = request;
        }

        @Override
        protected void onPreExecute() {
            onSearchWorkStarted(true);
        }

        @Override
        protected Pair<Uri, KeyLinkError> doInBackground() {
            KeyLinkResult result = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext()).keyLink(m_request);

            KeyLinkError error = result.getError();

            Uri retUri = null;

            // The URI is built only on success and only if the unit isn't cancelled yet; otherwise
            // the pair carries null alongside the error.
            if (error == KeyLinkError.SUCCESS && !getWorkState().isCancelled()) {
                retUri = LogosUriUtility.createLogosResUri(result.getTextRange().getStart());
            }

            return new Pair<>(retUri, error);
        }

        @Override
        protected void onPostExecute(Pair<Uri, KeyLinkError> data) {
            if (!m_closed && !getWorkState().isCancelled()) {

                switch (data.second) {
                case SUCCESS:
                    Log.i("VerseMapModel", "KeyLink navigating to " + data.first);
                    startReadActivityFromPosition(data.first);

                    break;
                case NO_RESOURCE:
                    Toast.makeText(m_activity, R.string.keylink_could_not_find_a_suitable_resource, Toast.LENGTH_SHORT).show();
                    break;
                case NO_MILESTONE:
                    Toast.makeText(m_activity, R.string.keylink_could_not_find_a_milestone, Toast.LENGTH_SHORT).show();
                    break;
                case NOT_PARSED:
                    Toast.makeText(m_activity, R.string.keylink_could_not_parse_as_a_bible_reference, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Log.w("VerseMapModel", "Unknown KeyLink error: " + data.second);
                    break;
                }

                onSearchWorkFinished();
            }
        }
    }

}
