/*
 * Drives a verse picker that shows one level at a time (books, then chapters, then verses) as
 * pages of a ViewFlipper inside a scroll view. attachViews wires the search bar, go button and
 * indicators and starts a data load. onDataLoaded rebuilds the page stack for the current book and
 * chapter, flipping forward once per level. Book and chapter clicks set the location and bar text
 * and then reload, while goUp clears the deepest level and flips back one page. Tapped items are
 * not highlighted, and a book with one chapter gets that chapter chosen at once.
 */
package com.solvolio.commonlogos.versepicker.viewmodel;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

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
import com.solvolio.utility.android.DeviceSpecificParameters;
import com.solvolio.utility.android.LengthUtility;

import java.io.Closeable;
import java.util.List;

public class PagedVerseMapViewModel extends VerseMapModel implements Closeable
{
    /**
     * Owning fragment, used for its root view and activity; close sets it to null.
     */
    private VerseMapFragment m_fragment;
    /**
     * Scrolled back to the top after every flip and every books reload.
     */
    private ScrollView m_scrollView;
    /**
     * Holds the pages on the current path, books first, with the shown page on top. detach empties
     * it and sets it to null.
     */
    private ViewFlipper m_flipper;
    private DelayedWorkingIndicator m_workingIndicator;
    private DelayedWorkingIndicator m_searchWorkingIndicator;

    public PagedVerseMapViewModel(ApplicationActivity activity,
                                  VerseMapFragment verseMapFragment, String toolInstanceId, String referenceFilter)
    {
        super(activity, toolInstanceId, referenceFilter);

        // The fragment is checked only after the superclass is built, and a null one throws
        // IllegalArgumentException.
        if (verseMapFragment == null)
            throw new IllegalArgumentException("PagedVerseMapFragment");

        m_fragment = verseMapFragment;
    }

    @Override
    public void attachViews(LayoutInflater inflater, View view){

        verifyNotClosed();

        Button goButton = view.findViewById(R.id.versemap_gobutton_paged);
        Button reloadButton = view.findViewById(R.id.paged_verse_map_error_reload_button);

        attachFragmentView(view.findViewById(R.id.versemap_searchbar_paged),
                            goButton, reloadButton,
                            m_fragment);

        m_workingIndicator = new DelayedWorkingIndicator(view.findViewById(R.id.versemap_progressbar_paged));

        m_searchWorkingIndicator = new DelayedWorkingIndicator(view.findViewById(R.id.versemap_searchbar_progressbar_paged), goButton);

        m_scrollView = view.findViewById(R.id.paged_versemap_scrollview);

        m_flipper = view.findViewById(R.id.versemap_viewflipper);

        // Opens the chosen book, plus the chapter when one is chosen. With no book, it searches
        // the trimmed bar text unless that text is blank.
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
     * Clears the deepest level directly on the fields, without setLocation or a reload. For a
     * chapter, the last token of the bar text is dropped, so "Jude 1" becomes "Jude". For a book,
     * the bar is emptied and the go button hidden.
     */
    @Override
    public void goUp(){

        verifyNotClosed();

        if (m_chapterNumber != null){
            m_chapterNumber = null;
            List<String> searchTokens = Lists.newArrayList(getVerseMapSearchBarText().split(" "));
            searchTokens.remove(searchTokens.size() - 1);
            setVerseMapSearchBarText(StringUtility.join(searchTokens, " "));
        } else if (m_canonicalBookNumber != null){
            m_canonicalBookNumber = null;
            setVerseMapSearchBarText("");
            m_goButton.setVisibility(View.GONE);
        }
        // Runs even when nothing was chosen. flipView removes a page only when more than one
        // exists, so the books page always stays.
        flipBack();
    }

    /**
     * Rebuilds the stack from scratch: the flipper is emptied, then books, chapters (when a book
     * is chosen) and verses (when a chapter is chosen) are pushed in order. A missing chapter grid
     * returns early, so a verse page never sits straight on the books page.
     */
    @Override
    public void onDataLoaded()
    {
        m_flipper.removeAllViews();
        onWorkFinished();
        View view = makeBooksGridView();
        if (view != null){

            flipView(view, true);

            if (m_canonicalBookNumber != null){
                view = makeChaptersGridView();
                if (view == null) return;
                flipView(view, true);
            }

            if (m_chapterNumber != null){
                view = makeVersesGridView();
                if (view == null)
                    return;
                flipView(view, true);
            }
        }
    }

    @Override
    public void detach()
    {
        // After this, m_flipper is null, so flips, reloads and error toggles throw until
        // attachViews finds the flipper again.
        super.detach();

        m_flipper.removeAllViews();
        m_flipper = null;
    }

    /**
     * With data held, this shows only the books page, restores the forward slide animations,
     * scrolls to the top and hides the go button. It does not rebuild chapter or verse pages even
     * if a book is still chosen. With no data it starts a load, and the indicator is hidden in
     * both cases.
     */
    @Override
    public void reloadAllViews()
    {
        if (m_data != null)
        {
            m_flipper.removeAllViews();
            m_flipper.addView(makeBooksGridView());
            m_flipper.setInAnimation(m_activity, R.anim.slide_in_right);
            m_flipper.setOutAnimation(m_activity, R.anim.slide_out_left);

            m_scrollView.smoothScrollTo(0, 0);
            m_goButton.setVisibility(View.GONE);
        }
        else
        {
            loadVerseMapData();
        }
        onWorkFinished();
    }

    @Override
    protected void reloadBooksView()
    {
        // The selection is cleared first so that the books-only page matches the fields.
        m_canonicalBookNumber = null;
        m_chapterNumber = null;
        reloadAllViews();
    }

    @Override
    public void close()
    {
        verifyNotClosed();

        super.close();

        m_fragment = null;
    }

    /**
     * Paged mode never highlights tapped items.
     */
    @Override
    public boolean shouldSelectItems()
    {
        return false;
    }
    
    @Override
    protected void onWorkStarted(boolean slow) {
        m_workingIndicator.show(slow);
    }

    @Override
    protected void onWorkFinished() {
        m_workingIndicator.hide();
    }

    @Override
    protected void onSearchWorkStarted(boolean slow) {
        m_searchWorkingIndicator.show(slow);
    }

    @Override
    protected void onSearchWorkFinished() {
        m_searchWorkingIndicator.hide();
    }

    @Override
    protected void setOnBookClickListener(AppCompatTextView bookAbbrevView, final VerseMapBookEntryData bookData){
        bookAbbrevView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                // Ignored after close or while a load is running. A book with no chapters opens at
                // once, without hiding the keyboard.
                if (m_closed || isLoadingData())
                    return;

                if (bookData.chapters.length == 0){
                    navigateToEntry(createReference(bookData.canonicalNumber, null, null));
                } else {
                    hideKeyBoard(v);

                    String bookChapter = null;
                    // A single-chapter book has its only chapter chosen together with the book,
                    // and the number is appended to the bar text: "Jude" becomes "Jude 1".
                    if (bookData.chapters.length == 1) {
                        bookChapter = bookData.chapters[0].number;
                    }

                    setLocation(bookData.canonicalNumber, bookChapter);

                    String searchText = m_data.loadReference(bookData, null).renderCurrentLocalePlainText();

                    if (bookChapter != null) {
                        searchText += " " + bookChapter;
                    }

                    setVerseMapSearchBarText(searchText);
                    m_goButton.setVisibility(View.VISIBLE);

                    // The reload is what pushes the next page, since onDataLoaded rebuilds the
                    // stack from the new location.
                    loadVerseMapData();
                }
            }
        });
    }

    /**
     * Needs a chosen book, because intValue() is called on m_canonicalBookNumber.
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

                // Joins the view's tag and the chapter number with a space, the same form goUp
                // later trims back.
                String searchText = v.getTag() + " " + chapterData.number;
                setVerseMapSearchBarText(searchText);
                m_goButton.setVisibility(View.VISIBLE);

                loadVerseMapData();
            }
        });
    }

    /**
     * Has no closed or loading guard.
     */
    @Override
    protected void setOnVerseClickListener(AppCompatTextView verseBtnView, final int verseNum){
        verseBtnView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){

                // The verse number comes from the view's tag, which must hold an Integer or the
                // cast throws.
                navigateToEntry(createReference(m_canonicalBookNumber, m_chapterNumber, (Integer) v.getTag()));
            }
        });
    }

    /**
     * Uses a single full-width column: screen width minus one spacing of 28dp, or 100dp where
     * isAmazonDevice is true in landscape. If 28dp scales to 84px on a 1080px screen, the result
     * is 996px.
     */
    @Override
    protected float calculateGridWidth(){
        WindowManager wm = (WindowManager) m_fragment.getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        boolean isAmazonDevice = DeviceSpecificParameters.isAmazonDevice();
        boolean isLandscape = m_activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int cellSpacing = 28;
        if (isAmazonDevice && isLandscape)
            cellSpacing = 100;
        float scaledCellSpacing = LengthUtility.scaleDipToPx(cellSpacing);
        return metrics.widthPixels - scaledCellSpacing;
    }

    /**
     * Slides back one page and drops the page that was on top; the view argument is unused going
     * back.
     */
    public void flipBack(){
        flipView(null, false);
    }

    /**
     * Going forward, v is pushed and shown, but the slide animations are set only once a second
     * page exists, so the first page keeps the flipper's current animations. Going back, the
     * previous page is shown first and the top page removed after.
     */
    private void flipView(View v, boolean flipForward){
        /**
         * Pages are added when flipping forward and the last one is removed when flipping back,
         * so the flipper only holds the pages on the current path.
         * **/
        if (flipForward){
            m_flipper.addView(v);
            if (m_flipper.getChildCount() > 1) {
                m_flipper.setInAnimation(m_activity, R.anim.slide_in_right);
                m_flipper.setOutAnimation(m_activity, R.anim.slide_out_left);
            }
            m_flipper.showNext();
        } else {
            m_flipper.setInAnimation(m_activity, R.anim.slide_in_left);
            m_flipper.setOutAnimation(m_activity, R.anim.slide_out_right);
            m_flipper.showPrevious();
            if (m_flipper.getChildCount() > 1)
                m_flipper.removeViewAt(m_flipper.getChildCount() - 1);
        }
        m_scrollView.smoothScrollTo(0, 0);
    }

    @Override
    protected void hideError(){
        // Toggles only the error panel and the flipper; the scroll view is untouched.
        m_fragment.getView().findViewById(R.id.paged_verse_map_error).setVisibility(View.GONE);
        m_flipper.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showError(){
        m_fragment.getView().findViewById(R.id.paged_verse_map_error).setVisibility(View.VISIBLE);
        // The reload button is shown only when canReloadVerseMap allows it, and is otherwise left
        // as it was.
        if (canReloadVerseMap())
            m_fragment.getView().findViewById(R.id.paged_verse_map_error_reload_button).setVisibility(View.VISIBLE);

        m_flipper.setVisibility(View.GONE);
    }
}
