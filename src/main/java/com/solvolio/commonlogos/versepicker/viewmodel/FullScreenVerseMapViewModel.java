/*
 * Drives a verse picker that shows books, chapters and verses side by side in three containers at
 * once. attachViews looks up the views, wires the go button and starts a data load. onDataLoaded
 * and reloadAllViews then rebuild each grid from the inherited book and chapter selection. Book
 * and chapter clicks record the selection, rewrite the search bar text, move the selected
 * highlight and reload, while goUp undoes the deepest selection. Verse clicks, chapterless books
 * and the go button with a book chosen leave through navigateToEntry. attachViews must run before
 * anything that touches the containers or indicators.
 */
package com.solvolio.commonlogos.versepicker.viewmodel;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.common.collect.Lists;
import com.solvolio.commonlogos.ApplicationActivity;
import com.solvolio.commonlogos.R;
import com.solvolio.commonlogos.versepicker.model.VerseMapModel;
import com.solvolio.commonlogos.versepicker.view.VerseMapFragment;
import com.solvolio.digitallibrary.VerseMapBookEntryData;
import com.solvolio.digitallibrary.VerseMapChapterEntryData;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.DelayedWorkingIndicator;
import com.solvolio.utility.android.LengthUtility;

import java.util.List;

public final class FullScreenVerseMapViewModel extends VerseMapModel
{
    /**
     * Owning fragment: its root view holds the error panel and its activity supplies display
     * metrics. close sets it to null, so later calls that need it would throw.
     */
    private VerseMapFragment m_fragment;
    /**
     * Each container holds at most one grid (books, chapters of the chosen book, verses of the
     * chosen chapter) and is emptied before a grid is added.
     */
    private FrameLayout m_booksContainer;
    private FrameLayout m_chapterContainer;
    private FrameLayout m_verseContainer;
    /**
     * Progress indicator for data loads, driven by onWorkStarted and onWorkFinished.
     */
    private DelayedWorkingIndicator m_workingIndicator;
    /**
     * Progress indicator for searches; it is also given the go button.
     */
    private DelayedWorkingIndicator m_searchWorkingIndicator;

    public FullScreenVerseMapViewModel(ApplicationActivity activity,
                                       VerseMapFragment verseMapFragment, String toolInstanceId, String referenceFilter)
    {
        super(activity, toolInstanceId, referenceFilter);

        // The null check runs after the superclass is built, so a null fragment still fails with
        // IllegalArgumentException before any field here is set.
        if (verseMapFragment == null)
            throw new IllegalArgumentException("FullScreenVerseMapFragment");

        m_fragment = verseMapFragment;
    }

    /**
     * Every field is assigned before loadVerseMapData runs, so the containers and indicators exist
     * before any callback that uses them.
     */
    @Override
    public void attachViews(LayoutInflater inflater, View view){

        verifyNotClosed();

        Button goButton = view.findViewById(R.id.versemap_gobutton_fullscreen);
        Button reloadButton = view.findViewById(R.id.fullscreen_verse_map_error_reload_button);

        attachFragmentView(view.findViewById(R.id.versemap_searchbar_fullscreen),
                            goButton, reloadButton,
                            m_fragment);

        m_workingIndicator = new DelayedWorkingIndicator(view.findViewById(R.id.versemap_progressbar_fullscreen));

        m_searchWorkingIndicator = new DelayedWorkingIndicator(view.findViewById(R.id.versemap_searchbar_progressbar_fullscreen), goButton);

        m_booksContainer = view.findViewById(R.id.books_map);
        m_chapterContainer = view.findViewById(R.id.chapters_map);
        m_verseContainer = view.findViewById(R.id.verse_map);

        // With a book chosen, this opens that book, plus the chapter when one is chosen. Otherwise
        // it searches the trimmed bar text; blank text such as "  " trims to "" and does nothing.
        m_goButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                if (m_canonicalBookNumber != null){
                    navigateToEntry(createReference(m_canonicalBookNumber, m_chapterNumber, null));
                } else {
                    String searchText = getVerseMapSearchBarText().trim();
                    if (searchText.length() > 0)
                        handleVerseMapSearch(searchText);
                }
            }
        });
        
        loadVerseMapData();
    }

    /**
     * Undoes one level only: a chosen chapter is cleared first and the book kept. The book is
     * cleared only when no chapter is set, and with neither set nothing happens.
     */
    @Override
    public void goUp(){

        verifyNotClosed();

        if (m_chapterNumber != null){
            removeSelectedChapter();
        } else if (m_canonicalBookNumber != null){
            removeSelectedBook();
        }
    }

    @Override
    public void detach()
    {
        // The selected view references are dropped after the superclass detach, so views of the
        // detached layout are not kept.
        super.detach();

        selectedBookBtnView = null;
        selectedChapterView = null;
    }

    @Override
    public void close(){

        // Checked before the superclass close, so closing an already closed model goes through
        // verifyNotClosed instead of closing twice.
        verifyNotClosed();

        super.close();

        m_fragment = null;
    }

    /**
     * Full screen mode highlights tapped books and chapters, which the click handlers do with
     * setSelected.
     */
    @Override
    public boolean shouldSelectItems()
    {
        return true;
    }

    /**
     * Rebuilds from data already held, using the saved m_bookEntryData and m_chapterEntryData
     * rather than reloading. With no data yet, it starts a load instead. The working indicator is
     * hidden in both cases.
     */
    @Override
    public void reloadAllViews()
    {
        if (m_data != null){
            m_booksContainer.removeAllViews();
            m_chapterContainer.removeAllViews();
            m_verseContainer.removeAllViews();

            m_booksContainer.addView(makeBooksGridView());

            if (m_canonicalBookNumber != null)
                m_chapterContainer.addView(makeChaptersGridView(m_bookEntryData));

            if (m_chapterNumber != null)
                m_verseContainer.addView(makeVersesGridView(m_chapterEntryData));
        }
        else
        {
            loadVerseMapData();
        }

        onWorkFinished();
    }

    @Override
    protected void onWorkStarted(boolean slow)
    {
        m_workingIndicator.show(slow);
    }

    @Override
    protected void onWorkFinished()
    {
        m_workingIndicator.hide();
    }

    @Override
    protected void onSearchWorkStarted(boolean slow)
    {
        m_searchWorkingIndicator.show(slow);
    }

    @Override
    protected void onSearchWorkFinished()
    {
        m_searchWorkingIndicator.hide();
    }

    /**
     * Empties and rebuilds all three containers. The chapter and verse grids are added only when
     * the books grid was built, and each only when its level is chosen and its builder returns a
     * view.
     */
    @Override
    protected void onDataLoaded()
    {
        m_booksContainer.removeAllViews();
        m_chapterContainer.removeAllViews();
        m_verseContainer.removeAllViews();

        onWorkFinished();

        View bookView = makeBooksGridView();
        if (bookView != null){
            m_booksContainer.addView(bookView);

            if (m_canonicalBookNumber != null){
                View chapterView = makeChaptersGridView();
                if (chapterView != null){
                    m_chapterContainer.addView(chapterView);
                }
            }

            if (m_chapterNumber != null){
                View verseView = makeVersesGridView();
                if (verseView != null)
                    m_verseContainer.addView(verseView);
            }
        }
    }

    /**
     * Clears the book and chapter fields directly, empties all three containers and shows only the
     * books grid. When no data is held yet, it loads the data first.
     */
    @Override
    protected void reloadBooksView()
    {
        m_canonicalBookNumber = null;
        m_chapterNumber = null;

        m_booksContainer.removeAllViews();
        m_chapterContainer.removeAllViews();
        m_verseContainer.removeAllViews();

        if (m_data != null)
            m_booksContainer.addView(makeBooksGridView());
        else
            loadVerseMapData();
    }

    /**
     * Resets the book level: location, bar text, go button, highlight and saved book data, then
     * empties the chapter grid and reloads. goUp calls this only when no chapter is set.
     */
    private void removeSelectedBook(){
        hideKeyBoard(m_fragment.getView());

        setLocation(null, null);
        setVerseMapSearchBarText("");

        m_goButton.setVisibility(View.GONE);

        if (selectedBookBtnView != null)
            selectedBookBtnView.setSelected(false);
        selectedBookBtnView = null;
        m_bookEntryData = null;

        m_chapterContainer.removeAllViews();

        loadVerseMapData();
    }

    /**
     * Steps back from a chapter to its book. m_canonicalBookNumber must be non-null, because
     * intValue() is called on it.
     */
    private void removeSelectedChapter(){

        hideKeyBoard(m_fragment.getView());

        setLocation(m_canonicalBookNumber.intValue(), null);

        // The last space-separated token is dropped, so "Genesis 3" becomes "Genesis", the form
        // the chapter click handler builds. The go button stays visible so the book itself can
        // still be opened.
        final List<String> searchTokens = Lists.newArrayList(getVerseMapSearchBarText().split(" "));

        searchTokens.remove(searchTokens.size() - 1);
        setVerseMapSearchBarText(StringUtility.join(searchTokens, " "));
        m_goButton.setVisibility(View.VISIBLE);

        m_verseContainer.removeAllViews();

        if (selectedChapterView != null)
            selectedChapterView.setSelected(false);
        m_chapterEntryData = null;

        loadVerseMapData();
    }

    /**
     * Ignored after close or while a load is running. A book with no chapters opens at once.
     * Otherwise it becomes the chosen book, both lower grids are emptied and the data reloads.
     */
    @Override
    protected void setOnBookClickListener(AppCompatTextView bookAbbrevView, final VerseMapBookEntryData bookData){
        bookAbbrevView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                if (m_closed || isLoadingData())
                    return;

                if (bookData.chapters.length == 0){
                    hideKeyBoard(v);
                    navigateToEntry(createReference(bookData.canonicalNumber, null, null));
                } else {
                    hideKeyBoard(v);

                    setLocation(bookData.canonicalNumber, null);

                    // The bar shows the book's reference with no chapter, rendered in the current
                    // locale.
                    String searchText = m_data.loadReference(bookData, null).renderCurrentLocalePlainText();
                    setVerseMapSearchBarText(searchText);
                    m_goButton.setVisibility(View.VISIBLE);

                    m_chapterContainer.removeAllViews();

                    m_verseContainer.removeAllViews();

                    // Only one book is highlighted at a time: the previous one is cleared before
                    // this view is marked.
                    if (selectedBookBtnView != null)
                        selectedBookBtnView.setSelected(false);

                    if (v != null)
                        v.setSelected(true);

                    // Save the tapped view so it can be deselected later
                    selectedBookBtnView = v;

                    //Save the book data for later refresh
                    m_bookEntryData = bookData;

                    loadVerseMapData();
                }
            }
        });
    }

    /**
     * Uses the same guard as book clicks, and a book must already be chosen because intValue() is
     * called on m_canonicalBookNumber.
     */
    @Override
    protected void setOnChapterClickListener(AppCompatTextView chapterBtnView, final VerseMapChapterEntryData chapterData){
        chapterBtnView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                if (m_closed || isLoadingData())
                    return;

                hideKeyBoard(v);

                setLocation(m_canonicalBookNumber.intValue(), chapterData.number);

                // The bar text is the view's tag, a space and the chapter number: a tag "Genesis"
                // with number "3" gives "Genesis 3".
                final String searchText = v.getTag() + " " + chapterData.number;
                setVerseMapSearchBarText(searchText);
                m_goButton.setVisibility(View.VISIBLE);

                m_verseContainer.removeAllViews();

                // Moves the chapter highlight from the previous view to this one, then saves the
                // chapter data that reloadAllViews reuses.
                if (selectedChapterView != null)
                    selectedChapterView.setSelected(false);

                v.setSelected(true);

                selectedChapterView = v;

                m_chapterEntryData = chapterData;

                loadVerseMapData();
            }
        });
    }

    /**
     * Verse taps have no closed or loading guard.
     */
    @Override
    protected void setOnVerseClickListener(AppCompatTextView verseBtnView, final int verseNum){
        verseBtnView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                hideKeyBoard(v);

                // The verse number comes from the view's tag, which must hold an Integer or the
                // cast throws.
                navigateToEntry(createReference(m_canonicalBookNumber, m_chapterNumber, (Integer) v.getTag()));

            }
        });
    }

    /**
     * Only the verse container is toggled; the books and chapters containers keep their
     * visibility.
     */
    @Override
    protected void hideError(){
        m_fragment.getView().findViewById(R.id.fullscreen_verse_map_error).setVisibility(View.GONE);
        m_verseContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showError(){
        m_fragment.getView().findViewById(R.id.fullscreen_verse_map_error).setVisibility(View.VISIBLE);
        // The reload button is shown only when canReloadVerseMap allows it. Otherwise its
        // visibility is left unchanged.
        if (canReloadVerseMap())
            m_fragment.getView().findViewById(R.id.fullscreen_verse_map_error_reload_button).setVisibility(View.VISIBLE);
        m_verseContainer.setVisibility(View.GONE);
    }

    /**
     * Fits three columns: width minus one spacing, divided by three, minus another spacing. If
     * 20dp scales to 60px on a 1080px screen, (1080 - 60) / 3 - 60 = 280px.
     */
    @Override
    protected float calculateGridWidth(){
        float cellSpacing = LengthUtility.scaleDipToPx(20);

        WindowManager wm = (WindowManager) m_fragment.getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        float numColumns = 3;

        return (metrics.widthPixels - cellSpacing) / numColumns - cellSpacing;
    }
}
