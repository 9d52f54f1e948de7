/*
 * Drives a three-level Bible reference picker in which each level is a page on a ViewFlipper.
 * Every book or chapter tap updates the current reference and starts a load, and each completed
 * load pushes one page and slides to it. goUp reverses one step by clearing the deepest choice and
 * popping the top page. A verse tap, a book without chapters or the Go button ends the flow by
 * handing a reference to referenceSelectedRunnable. setReferenceTitle, when given, gets the
 * current reference after every change.
 */
package com.solvolio.commonlogos.versepicker.viewmodel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.ViewFlipper
import androidx.appcompat.widget.AppCompatTextView
import com.solvolio.commonlogos.R
import com.solvolio.datatypes.CommonDataTypes
import com.solvolio.datatypes.IBibleReference
import com.solvolio.digitallibrary.VerseMapBookEntryData
import com.solvolio.digitallibrary.VerseMapChapterEntryData
import com.solvolio.utility.RunnableOfT
import com.solvolio.utility.StringUtility
import com.solvolio.utility.android.ClearableAutoCompleteTextView
import com.solvolio.utility.android.DelayedWorkingIndicator
import com.solvolio.utility.android.LengthUtility

/**
 * Bible reference picker for small screens: books, chapters and verses are shown one page at a
 * time. Tapping a book or chapter opens the next page and makes it the current reference; tapping a
 * verse picks that verse at once.
 */
class PagedBibleReferencePickerViewModel(
    resourceId: String?,
    initialSelection: IBibleReference?,
    private val setReferenceTitle: RunnableOfT<IBibleReference>?,
    private val referenceSelectedRunnable: RunnableOfT<IBibleReference>
) : BibleReferencePickerViewModelBase(resourceId) {

    private lateinit var scrollView: ScrollView
    private lateinit var flipper: ViewFlipper
    private lateinit var workingIndicator: DelayedWorkingIndicator

    init {
        numberOfColumns = 1
        // Seeding the current reference lets Go pick the initial selection before any tap, and
        // gives setReferenceTitle something to show at start.
        currentReference = initialSelection
    }

    override fun onCreateViewCore(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) {
        setView(R.layout.paged_versemap, container)
        val view = this.view as View

        val goButton = view.findViewById<View>(R.id.versemap_gobutton_paged) as Button
        attachSearchBar(view.findViewById<View>(R.id.versemap_searchbar_paged) as ClearableAutoCompleteTextView, goButton)
        goButton.setOnClickListener {
            hideKeyBoard()
            // A reference chosen by tapping wins over typed text.
            val reference = currentReference ?: parseSearchBarText()
            if (reference != null) {
                referenceSelectedRunnable.run(reference)
            }
        }
        if (!isTextEntryEnabled) {
            verseMapSearchBar?.visibility = View.GONE
            goButton.visibility = View.GONE
        }

        // These views are bound before loadVerseMapData below because the work and load callbacks
        // use workingIndicator, flipper and scrollView, which are lateinit.
        workingIndicator = DelayedWorkingIndicator(view.findViewById<View>(R.id.versemap_progressbar_paged) as ProgressBar)
        scrollView = view.findViewById<View>(R.id.paged_versemap_scrollview) as ScrollView
        flipper = view.findViewById<View>(R.id.versemap_viewflipper) as ViewFlipper

        setReferenceTitle?.run(currentReference)
        loadVerseMapData()
    }

    /**
     * Each load that reaches a new level pushes that level's page.
     */
    override fun onDataLoaded() {
        onWorkFinished()
        val page = createView() ?: return
        flipper.addView(page)
        // The first page appears without a slide; later pages slide in from the right.
        if (flipper.childCount > 1) {
            flipper.setInAnimation(context, R.anim.slide_in_right)
            flipper.setOutAnimation(context, R.anim.slide_out_left)
        }
        flipper.displayedChild = flipper.childCount - 1
        scrollView.smoothScrollTo(0, 0)
    }

    /**
     * Clears the deepest level chosen and shows the page before it.
     */
    override fun goUp() {
        verifyNotClosed()
        // With pages for books, chapters and verses and a chapter chosen, this clears the chapter,
        // shows the chapters page and removes the verses page. With nothing chosen it returns
        // before touching the flipper.
        if (chapterNumber != null) {
            setLocation(canonicalBookNumber, null)
        } else if (canonicalBookNumber != null) {
            canonicalBookNumber = null
            currentReference = null
        } else {
            return
        }
        setReferenceTitle?.run(currentReference)

        flipper.setInAnimation(context, R.anim.slide_in_left)
        flipper.setOutAnimation(context, R.anim.slide_out_right)
        flipper.showPrevious()
        // The page being left is the last child, so it is removed after showPrevious; the check
        // keeps the only page.
        if (flipper.childCount > 1) {
            flipper.removeViewAt(flipper.childCount - 1)
        }
        scrollView.smoothScrollTo(0, 0)
    }

    override fun setOnBookClickListener(cell: AppCompatTextView, book: VerseMapBookEntryData) {
        cell.setOnClickListener {
            // Taps are ignored while a load runs, so a second tap cannot start another load before
            // the first page is pushed.
            if (isLoadingData) return@setOnClickListener
            hideKeyBoard()
            setLocation(book.canonicalNumber, null)
            setReferenceTitle?.run(currentReference)
            // A book without chapters has nothing further to choose.
            if (book.chapters.isEmpty()) {
                referenceSelectedRunnable.run(currentReference)
            } else {
                bookEntryData = book
                loadVerseMapData()
            }
        }
    }

    override fun setOnChapterClickListener(cell: AppCompatTextView, chapter: VerseMapChapterEntryData) {
        cell.setOnClickListener {
            if (isLoadingData) return@setOnClickListener
            hideKeyBoard()
            setLocation(canonicalBookNumber, chapter.number)
            setReferenceTitle?.run(currentReference)
            chapterEntryData = chapter
            loadVerseMapData()
        }
    }

    override fun setOnVerseClickListener(cell: AppCompatTextView, verse: Int) {
        cell.setOnClickListener {
            hideKeyBoard()
            // A book must already be chosen, or !! throws; the chapter may be null.
            currentReference = createReference(canonicalBookNumber!!, chapterNumber, verse)
            setReferenceTitle?.run(currentReference)
            referenceSelectedRunnable.run(currentReference)
        }
    }

    /**
     * The pages use the whole width less the cell spacing.
     */
    override fun calculateGridWidth(): Float {
        // Before layout the view's width is 0, so the screen width stands in. If 28 dip scales to
        // 84 px, a width of 1080 px gives 996.
        val width = if (view.width > 0) view.width else context.resources.displayMetrics.widthPixels
        return width - LengthUtility.scaleDipToPx(28).toFloat()
    }

    override fun onWorkStarted(delay: Boolean) {
        workingIndicator.show(delay)
    }

    override fun onWorkFinished() {
        workingIndicator.hide()
    }

    override fun showError() {
        // The error view is optional in the layout, and the flipper is hidden either way.
        view.findViewById<View>(R.id.paged_verse_map_error)?.visibility = View.VISIBLE
        flipper.visibility = View.GONE
    }

    private fun parseSearchBarText(): IBibleReference? {
        val text = verseMapSearchBar?.text?.toString()?.trim() ?: return null
        if (StringUtility.isNullOrEmpty(text)) return null
        // The result is null when there is no search bar, when the text is blank, or when the
        // parse result is not an IBibleReference.
        return CommonDataTypes.getInstance().bibleDataType.currentLocaleFormatInfo.parseReference(text) as? IBibleReference
    }
}
