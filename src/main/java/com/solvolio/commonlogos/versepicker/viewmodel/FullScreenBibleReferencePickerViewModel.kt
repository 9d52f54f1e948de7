/*
 * Drives a full-screen Bible reference picker with separate book, chapter and verse columns, each
 * shown in its own FrameLayout. A reference can be typed into the search bar, where Enter or the
 * go button parses it with the current locale format, or built by tapping cells: a book tap loads
 * chapters, a chapter tap loads verses, and a verse tap sends a finished reference to
 * referenceSelectedCallback. When multiple selection is enabled for a level, long-pressing a cell
 * starts a shadowless drag, and the drag listeners on the other cells widen the selection into a
 * range. goUp removes only the deepest selected level. The lateinit views are bound in
 * onCreateViewCore, so every method that touches them needs that method to have run first.
 */
package com.solvolio.commonlogos.versepicker.viewmodel

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.google.common.collect.Lists
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.view.NoDragShadowBuilder
import com.solvolio.datatypes.CommonDataTypes
import com.solvolio.datatypes.IBibleReference
import com.solvolio.digitallibrary.VerseMapBookEntryData
import com.solvolio.digitallibrary.VerseMapChapterEntryData
import com.solvolio.utility.RunnableOfT
import com.solvolio.utility.StringUtility
import com.solvolio.utility.android.ClearableAutoCompleteTextView
import com.solvolio.utility.android.DelayedWorkingIndicator
import com.solvolio.utility.android.EditorActionUtility
import com.solvolio.utility.android.LengthUtility
import com.solvolio.view.startDragAndDropCompat

/**
 * setTitleCallback and setReferenceTitleCallback are optional and are skipped when null.
 * referenceSelectedCallback is required and receives each finished reference, whether it was typed
 * or picked from the verse column.
 */
class FullScreenBibleReferencePickerViewModel(
    resourceId: String,
    private val setTitleCallback: RunnableOfT<String>?,
    private val setReferenceTitleCallback: RunnableOfT<IBibleReference>?,
    private val referenceSelectedCallback: RunnableOfT<IBibleReference>
) : BibleReferencePickerViewModelBase(resourceId) {
    init {
        // calculateGridWidth divides the view width by this count. onCreateViewCore reads it, and
        // a value of 1 hides the chapter and verse columns. The book tap handler reads it too, and
        // loads no further data unless the value is above 1.
        numberOfColumns = 3
    }

    /**
     * Each column container is emptied with removeAllViews and refilled with a single built grid
     * view. Reading any of these fields before onCreateViewCore has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var booksContainer: FrameLayout
    private lateinit var chapterContainer: FrameLayout
    private lateinit var verseContainer: FrameLayout
    /**
     * These hint labels are shown only when multiple selection is enabled for their level.
     * onDataLoaded, the long-press handlers and the removeSelected methods toggle them.
     */
    private lateinit var booksMultiselectDescription: TextView
    private lateinit var chaptersMultiselectDescription: TextView
    private lateinit var versesMultiselectDescription: TextView
    /**
     * Wraps the progress bar. onWorkStarted shows it and onWorkFinished hides it.
     */
    private lateinit var workingIndicator: DelayedWorkingIndicator

    override fun onCreateViewCore(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) {
        // Inflates the full-screen layout. The inherited view is then cast to a non-null View, so
        // setView must have assigned it.
        this.setView(R.layout.full_screen_versemap, container)

        val view = this.view as View
        // The title is set to the add_range string each time the view is created, before any
        // reference exists.
        setTitleCallback?.run(context.getString(R.string.add_range))

        val gobutton = view.findViewById<View>(R.id.versemap_gobutton_fullscreen) as Button
        val searchBar =
            view.findViewById<View>(R.id.versemap_searchbar_fullscreen) as ClearableAutoCompleteTextView
        // After attachSearchBar the inherited verseMapSearchBar is used. Every access below is
        // null-safe, so a missing search bar just skips those steps.
        attachSearchBar(searchBar, gobutton)
        // Enter-key path: text that is empty after trimming is ignored. trim { it <= ' ' } strips
        // spaces and control characters from both ends.
        verseMapSearchBar?.setOnEditorActionListener { v, actionId, event ->
            EditorActionUtility.handleEnterKey(
                actionId,
                event
            ) {
                hideKeyBoard()

                if (!StringUtility.isNullOrEmpty(v.text.toString().trim { it <= ' ' })) {
                    // The parse result is force-cast to IBibleReference. A null result, or a
                    // reference of another kind, makes the cast throw instead of reaching the
                    // callback.
                    val iDataTypeReference =
                        CommonDataTypes.getInstance().bibleDataType.currentLocaleFormatInfo.parseReference(
                            verseMapSearchBar?.text.toString().trim { it <= ' ' }
                        )
                    this@FullScreenBibleReferencePickerViewModel.currentReference =
                        iDataTypeReference as IBibleReference
                    referenceSelectedCallback.run(currentReference)
                }
            }
        }

        // Tapping the search bar resets the picker to the books column. The go button shows only
        // when text entry is enabled and the bar already holds text.
        verseMapSearchBar?.setOnClickListener {
            reloadBooksView()
            if (isTextEntryEnabled) {
                if (StringUtility.isNullOrEmpty(verseMapSearchBar?.text.toString())) {
                    gobutton.visibility =
                        (View.GONE)
                } else {
                    gobutton.visibility =
                        (View.VISIBLE)
                }
            }
        }

        val versePickerProgressBar: ProgressBar =
            view.findViewById<View>(R.id.versemap_progressbar_fullscreen) as ProgressBar
        // Per the overview, onWorkStarted and onWorkFinished drive this indicator; the lateinit
        // field is bound here.
        this.workingIndicator = DelayedWorkingIndicator(versePickerProgressBar)
        this.booksContainer = view.findViewById<View>(R.id.books_map) as FrameLayout
        this.chapterContainer = view.findViewById<View>(R.id.chapters_map) as FrameLayout
        this.verseContainer = view.findViewById<View>(R.id.verse_map) as FrameLayout
        this.booksMultiselectDescription =
            view.findViewById<View>(R.id.books_description) as TextView
        this.chaptersMultiselectDescription =
            view.findViewById<View>(R.id.chapters_description) as TextView
        this.versesMultiselectDescription =
            view.findViewById<View>(R.id.verses_description) as TextView
        // With a single column, both the chapter and verse containers and their surrounding groups
        // are hidden.
        if (numberOfColumns == 1) {
            chapterContainer.visibility = View.GONE
            verseContainer.visibility = View.GONE
            view.findViewById<View>(R.id.chapters_group).visibility = View.GONE
            view.findViewById<View>(R.id.verses_group).visibility = View.GONE
        }
        // The go button prefers a reference already built by taps or a drag. Only when that is
        // null does it parse the typed text, and it skips text that is blank after trimming. For
        // example, with no reference selected and "John 3:16" typed, the text is parsed and the
        // result is both stored and reported.
        gobutton.setOnClickListener { v: View? ->
            this.hideKeyBoard()
            if (currentReference != null) {
                referenceSelectedCallback.run(currentReference)
            } else {
                if ((verseMapSearchBar?.text?.length ?: 0) > 0) {
                    if (!StringUtility.isNullOrEmpty(verseMapSearchBar?.text.toString().trim { it <= ' ' })) {
                        val iDataTypeReference =
                            CommonDataTypes.getInstance().bibleDataType.currentLocaleFormatInfo.parseReference(
                                verseMapSearchBar?.text.toString().trim { it <= ' ' }
                            )
                        this@FullScreenBibleReferencePickerViewModel.currentReference =
                            iDataTypeReference as IBibleReference
                        referenceSelectedCallback.run(currentReference)
                    }
                }
            }
        }
        // With text entry disabled, the search bar and go button stay hidden for the life of the
        // view. The tap handlers check the same flag before showing the go button.
        if (!isTextEntryEnabled) {
            verseMapSearchBar?.visibility = (View.GONE)
            gobutton.visibility = (View.GONE)
        }
        // Starts the first load. currentReference and the location are still unset at this point.
        this.loadVerseMapData()
    }

    /**
     * Checks the deepest level first, so one call clears only one level. For example, with a book
     * and chapter chosen but no verse, only the chapter is removed.
     */
    override fun goUp() {
        verifyNotClosed()
        if (verseStart != null) {
            removeSelectedVerse()
        } else if (chapterNumber != null) {
            removeSelectedChapter()
        } else if (canonicalBookNumber != null) {
            removeSelectedBook()
        }
    }

    /**
     * Picks the target column from the location state. A null book means the books column, a null
     * chapter means the chapter column, and otherwise the verse column. If createView returns
     * null, that column is left empty.
     */
    override fun onDataLoaded() {
        val view = this.createView()
        if (canonicalBookNumber == null) {
            //book view
            booksContainer.removeAllViews()
            if (view != null) {
                booksContainer.addView(view)
            }
            if (isMultipleSelectEnabledBook) {
                booksMultiselectDescription.visibility = (View.VISIBLE)
            }
            // Showing the books column hides the lower-level hints, because no chapter or verse is
            // chosen yet.
            chaptersMultiselectDescription.visibility = (View.GONE)
            versesMultiselectDescription.visibility = (View.GONE)
        } else if (chapterNumber == null) {
            //chapter view
            chapterContainer.removeAllViews()
            if (view != null) {
                chapterContainer.addView(view)
            }
            if (isMultipleSelectEnabledChapter) {
                chaptersMultiselectDescription.visibility =
                    (View.VISIBLE)
            }
            versesMultiselectDescription.visibility = (View.GONE)
        } else {
            //verse view
            verseContainer.removeAllViews()
            if (view != null) {
                verseContainer.addView(view)
            }
            if (isMultipleSelectEnabledVerse) {
                versesMultiselectDescription.visibility =
                    (View.VISIBLE)
            }
        }
        // The indicator is hidden whichever column was filled.
        this.onWorkFinished()
    }

    override fun setOnBookClickListener(cell: AppCompatTextView, book: VerseMapBookEntryData) {
        if (isMultipleSelectEnabledBook) {
            // The drag listener goes on every book cell, so a drag that starts from one
            // long-pressed cell selects across its siblings as it moves over them.
            cell.setOnDragListener(VerseMapDragListener(book))
            cell.setOnLongClickListener { v: View? ->
                chaptersMultiselectDescription.visibility =
                    (View.GONE)
                versesMultiselectDescription.visibility = (View.GONE)
                if (isMultipleSelectEnabledBook) {
                    booksMultiselectDescription.visibility = (View.VISIBLE)
                } else {
                    booksMultiselectDescription.visibility = (View.GONE)
                    return@setOnLongClickListener false
                }
                hideKeyBoard()

                // Long press makes this book the anchor of a range. The drag listeners later read
                // canonicalBookNumber as the fixed end.
                setLocation(book.canonicalNumber, null)
                val selectedRef = data?.loadReference(book, null)
                val refText =
                    if (selectedRef == null) null else selectedRef.renderCurrentLocalePlainText()
                verseMapSearchBar?.setText(refText)
                // Selecting the whole text lets the next keystroke replace it. A null reference
                // leaves the bar empty with a 0..0 selection.
                verseMapSearchBar?.setSelection(0, refText?.length ?: 0)
                setReferenceTitleCallback(selectedRef)
                if (isTextEntryEnabled) {
                    goButton?.visibility = (View.VISIBLE)
                }
                // The chapter and verse columns are cleared because they belonged to the
                // previously chosen book.
                chapterContainer.removeAllViews()
                verseContainer.removeAllViews()
                if (selectedBookBtnView != null) {
                    selectedBookBtnView?.isSelected = false
                }
                selectedBookBtnView = v
                bookEntryData = book
                if (v != null) {
                    v.isSelected = true
                    // The drag carries no clip data and no local state, and NoDragShadowBuilder is
                    // used. The listeners work out the range only from picker state.
                    v.startDragAndDropCompat(null, NoDragShadowBuilder(), null, 0)
                }
                return@setOnLongClickListener true
            }
        }
        cell.setOnClickListener { v: View? ->
            if (this@FullScreenBibleReferencePickerViewModel.isLoadingData) {
                return@setOnClickListener
            }
            this.hideKeyBoard()
            this@FullScreenBibleReferencePickerViewModel.setLocation(book.canonicalNumber, null)
            val selectedRef = this@FullScreenBibleReferencePickerViewModel.data?.loadReference(
                book,
                null
            )
            val refText =
                if (selectedRef == null) null else selectedRef.renderCurrentLocalePlainText()
            verseMapSearchBar?.setText(refText)
            verseMapSearchBar?.setSelection(0, refText?.length ?: 0)
            this@FullScreenBibleReferencePickerViewModel.setReferenceTitleCallback(selectedRef)
            if (this@FullScreenBibleReferencePickerViewModel.isTextEntryEnabled) {
                goButton?.visibility = (View.VISIBLE)
            }
            chapterContainer.removeAllViews()
            verseContainer.removeAllViews()
            // The previous selection is cleared from every book cell and from the remembered cell
            // before the tapped cell is marked selected.
            deselectBookCells()
            if (this@FullScreenBibleReferencePickerViewModel.selectedBookBtnView != null) {
                this@FullScreenBibleReferencePickerViewModel.selectedBookBtnView?.isSelected =
                    false
            }
            if (bookCells != null) {
                for (bookBtn in bookCells!!.values) {
                    bookBtn.isSelected = false
                }
            }
            if (v != null) {
                v.isSelected = true
            }
            this@FullScreenBibleReferencePickerViewModel.selectedBookBtnView = v
            this@FullScreenBibleReferencePickerViewModel.bookEntryData = book
            val chapters: Array<VerseMapChapterEntryData> = book.chapters

            // If we are only showing the books column then don't load the verses map.
            if (!chapters.isEmpty() && numberOfColumns > 1) {
                this@FullScreenBibleReferencePickerViewModel.loadVerseMapData()
            }
        }
    }

    override fun setOnChapterClickListener(
        cell: AppCompatTextView,
        chapter: VerseMapChapterEntryData
    ) {
        if (isMultipleSelectEnabledChapter) {
            // Same drag range setup as for books. Here the anchor is the chapter number that
            // setLocation stores.
            cell.setOnDragListener(VerseMapChapterDragListener(chapter))
            cell.setOnLongClickListener { v: View? ->
                versesMultiselectDescription.visibility = (View.GONE)
                if (isMultipleSelectEnabledChapter) {
                    chaptersMultiselectDescription.visibility = (View.VISIBLE)
                } else {
                    chaptersMultiselectDescription.visibility = (View.GONE)
                    return@setOnLongClickListener false
                }
                hideKeyBoard()

                setLocation(canonicalBookNumber, chapter.number)
                // bookEntryData, set by the earlier book tap or long press, supplies the book part
                // of the reference.
                val selectedRef = data?.loadReference(bookEntryData, chapter)
                val refText = selectedRef?.renderCurrentLocalePlainText()
                verseMapSearchBar?.setText(refText)
                verseMapSearchBar?.setSelection(0, refText?.length?:0)
                setReferenceTitleCallback(selectedRef)
                if (isTextEntryEnabled) {
                    goButton?.visibility = (View.VISIBLE)
                }
                verseContainer.removeAllViews()
                if (selectedChapterView != null) {
                    selectedChapterView?.isSelected = false
                }
                selectedChapterView = v
                chapterEntryData = chapter
                if (v != null) {
                    v.isSelected = true
                    v.startDragAndDropCompat(null, NoDragShadowBuilder(), null, 0)
                }
                return@setOnLongClickListener true
            }
        }
        // Unlike the long press, the tap builds the search text from the cell's tag plus the
        // chapter number. For example, a tag of "Genesis" and chapter "3" gives "Genesis 3".
        cell.setOnClickListener { v: View ->
            if (isLoadingData) {
                return@setOnClickListener
            }
            hideKeyBoard()

            setLocation(canonicalBookNumber, chapter.number)
            val selectedRef = data?.loadReference(bookEntryData, chapter)
            val refBookName = v.tag?.toString()
            val refText = "$refBookName ${chapter.number}"
            verseMapSearchBar?.setText(refText)
            verseMapSearchBar?.setSelection(0, refText.length)
            setReferenceTitleCallback(selectedRef)
            if (isTextEntryEnabled) {
                goButton?.visibility = (View.VISIBLE)
            }
            verseContainer.removeAllViews()
            // The earlier selection is cleared on all chapter cells and on the remembered chapter
            // view before this cell is marked selected.
            deselectChapterCells()
            if (selectedChapterView != null) {
                selectedChapterView?.isSelected = false
            }
            v.isSelected = true
            selectedChapterView = v
            chapterEntryData = chapter
            // Loads the verse column for the chosen chapter.
            loadVerseMapData()
        }
    }

    override fun setOnVerseClickListener(cell: AppCompatTextView, verse: Int) {
        if (isMultipleSelectEnabledVerse) {
            // Verse cells get the same range setup when multiple selection of verses is enabled.
            cell.setOnDragListener(VerseMapVerseDragListener(verse))
            cell.setOnLongClickListener { v: View? ->
                if (isMultipleSelectEnabledVerse) {
                    versesMultiselectDescription.visibility = (View.VISIBLE)
                } else {
                    versesMultiselectDescription.visibility = (View.GONE)
                    return@setOnLongClickListener false
                }
                hideKeyBoard()

                // Sets the full location, including the verse, which becomes the other end of a
                // dragged range.
                setLocation(canonicalBookNumber, chapterNumber, verse)
                val ref = data?.loadReference(bookEntryData, chapterEntryData, verse.toString())
                val refString = ref?.renderCurrentLocalePlainText()
                verseMapSearchBar?.setText(refString)
                verseMapSearchBar?.setSelection(0,refString?.length ?: 0)
                setReferenceTitleCallback(ref)
                if (isTextEntryEnabled) {
                    goButton?.visibility = (View.VISIBLE)
                }
                // verseStart is what goUp checks to decide whether a verse level exists to remove.
                verseStart = verse
                if (v != null) {
                    v.isSelected = true
                    v.startDragAndDropCompat(null, NoDragShadowBuilder(), null, 0)
                }
                return@setOnLongClickListener true
            }
        }
        // A verse tap finishes the pick at once. The cell's tag must hold the verse number as an
        // Int, and canonicalBookNumber must be set, or the cast or the !! throws.
        cell.setOnClickListener {
            hideKeyBoard()
            referenceSelectedCallback.run(this@FullScreenBibleReferencePickerViewModel.createReference(canonicalBookNumber!!,chapterNumber, (it.tag as Int)))
            setReferenceTitleCallback(currentReference)
        }
    }

    /**
     * The padding is scaled from 20 dp. For example, at a density of 3 it is 60 px, so a 1080 px
     * wide view gives (1080 - 60) / 3 - 60 = 280 px per grid.
     */
    override fun calculateGridWidth(): Float {
        val padding: Float = LengthUtility.scaleDipToPx(20).toFloat()
        return (view.width.toFloat() - padding) / numberOfColumns - padding
    }

    override fun onWorkFinished() {
        workingIndicator.hide()
    }

    override fun onWorkStarted(delay: Boolean) {
        workingIndicator.show(delay)
    }

    /**
     * Only the verse container is hidden. The book and chapter columns stay visible alongside the
     * error text.
     */
    override fun showError() {
        view.findViewById<View>(R.id.fullscreen_verse_map_error_text).visibility = (View.VISIBLE)
        verseContainer.visibility = (View.GONE)
    }

    /**
     * Clears the book, the reference and the search text, then reloads so the books column is
     * rebuilt. The chapter hint is left as it is.
     */
    private fun removeSelectedBook() {
        this.hideKeyBoard()
        verseMapSearchBar?.setText("")
        goButton?.visibility = (View.GONE)
        if (selectedBookBtnView != null) {
            selectedBookBtnView?.isSelected = false
        }
        selectedBookBtnView = null
        bookEntryData = null
        canonicalBookNumber = null
        currentReference = null
        chapterContainer.removeAllViews()
        setReferenceTitleCallback(currentReference)
        booksMultiselectDescription.visibility = (View.GONE)
        this.loadVerseMapData()
    }

    /**
     * Resets all levels. When data is already loaded, the books grid is rebuilt directly with no
     * new load; otherwise a load is started.
     */
    private fun reloadBooksView() {
        canonicalBookNumber = null
        chapterNumber = null
        currentReference = null
        booksContainer.removeAllViews()
        chapterContainer.removeAllViews()
        verseContainer.removeAllViews()
        setReferenceTitleCallback(currentReference)
        if (isMultipleSelectEnabledBook) {
            booksMultiselectDescription.visibility = (View.VISIBLE)
        }
        if (data != null) {
            booksContainer.addView(this.makeBooksGridView())
        } else {
            this.loadVerseMapData()
        }
    }

    /**
     * Steps back from chapter to book. This sets the location to the book only and trims the last
     * space-separated word from the search text.
     */
    private fun removeSelectedChapter() {
        this.hideKeyBoard()
        setLocation(canonicalBookNumber, null)
        // drop the last space-separated part of the search text
        val tempIds = verseMapSearchBar?.text.toString().split(" ".toRegex()).dropLastWhile{it.isEmpty()}.toTypedArray()
        val currentIds: MutableList<String> = Lists.newArrayList(*tempIds)
        if (currentIds.isNotEmpty()) {
            currentIds.removeAt(currentIds.size - 1)
        }
        val query = StringUtility.join(currentIds, " ")
        verseMapSearchBar?.setText(query)
        verseMapSearchBar?.setSelection(0, verseMapSearchBar?.text?.length ?: 0)
        setReferenceTitleCallback(currentReference)
        if (isTextEntryEnabled) {
            goButton?.visibility = (View.VISIBLE)
        }
        verseContainer.removeAllViews()
        if (selectedChapterView != null) {
            selectedChapterView?.isSelected = false
        }
        chapterEntryData = null
        chaptersMultiselectDescription.visibility = (View.GONE)
        this.loadVerseMapData()
    }

    /**
     * Steps back from verse to chapter by removing whatever follows the last colon in the search
     * text.
     */
    private fun removeSelectedVerse() {
        this.hideKeyBoard()
        setLocation(canonicalBookNumber, chapterNumber)
        // drop the part of the search text after the last colon
        val tempIds = verseMapSearchBar?.text.toString().split(":".toRegex()).dropLastWhile{it.isEmpty()}.toTypedArray()
        val currentIds: MutableList<String> = Lists.newArrayList(*tempIds)
        if (currentIds.isNotEmpty()) {
            currentIds.removeAt(currentIds.size - 1)
        }
        val query = StringUtility.join(currentIds, " ")
        verseMapSearchBar?.setText(query)
        verseMapSearchBar?.setSelection(0, verseMapSearchBar?.text?.length ?: 0)
        setReferenceTitleCallback(currentReference)
        if (isTextEntryEnabled) {
            goButton?.visibility = (View.VISIBLE)
        }
        this.verseStart = null
        versesMultiselectDescription.visibility = (View.GONE)
        this.loadVerseMapData()
    }

    /**
     * Selection is inclusive at both ends and tinted with the picker's selected color in DARKEN
     * mode. Cells outside the range have their tint removed. For example, a drag from book 40
     * across to 43 selects 40, 41, 42 and 43.
     */
    private fun selectBooksInRange(beginIndex: Int, endIndex: Int) {
        for (i in bookCells!!.keys) {
            val bookIndex = i
            val bookCell = bookCells!![bookIndex] ?: continue
            val selected = beginIndex <= bookIndex && bookIndex <= endIndex
            bookCell.isSelected = selected
            if (bookCell.isSelected) {
                bookCell.backgroundTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.verse_picker_selected_color))
                bookCell.backgroundTintMode = PorterDuff.Mode.DARKEN
            } else {
                bookCell.backgroundTintList = null
                bookCell.backgroundTintMode = null
            }
        }
        // When both ends are equal, a single book reference is used. Otherwise a range is tried.
        // If the result is null, the search text and title keep their previous values.
        if (beginIndex != endIndex) {
            currentReference =
                CommonDataTypes.getInstance().bibleDataType.tryCreateReferenceRange(
                    createReference(beginIndex, null, null),
                    createReference(endIndex, null, null)
                )
        } else {
            currentReference = createReference(beginIndex, null, null)
        }
        if (currentReference != null) {
            val query = currentReference?.renderCurrentLocalePlainText()
            verseMapSearchBar?.setText(query)
            setReferenceTitleCallback(currentReference)
        }
    }

    /**
     * Chapter cell keys are strings parsed as Int. A non-numeric key throws NumberFormatException,
     * and a null cell for a key throws at the !!.
     */
    private fun selectChaptersInRange(beginIndex: Int, endIndex: Int) {
        for (i in chapterCells!!.keys) {
            val chapterIndex = i
            val chapterCell = chapterCells!![chapterIndex]
            val currentIndex = Integer.parseInt(chapterIndex)
            val selected = beginIndex <= currentIndex && currentIndex <= endIndex
            chapterCell!!.isSelected = selected
        }
        // Both ends of the chapter range are built inside the current book, so canonicalBookNumber
        // must be set.
        if (beginIndex != endIndex) {
            currentReference =
                CommonDataTypes.getInstance().bibleDataType.tryCreateReferenceRange(
                    createReference(canonicalBookNumber!!, beginIndex.toString(), null),
                    createReference(canonicalBookNumber!!, endIndex.toString(), null)
                )
        } else {
            currentReference = createReference(canonicalBookNumber!!, beginIndex.toString(), null)
        }
        if (currentReference != null) {
            val query = currentReference?.renderCurrentLocalePlainText()
            verseMapSearchBar?.setText(query)
            setReferenceTitleCallback(currentReference)
        }
    }

    /**
     * Verse cell keys are Ints compared directly, with the same inclusive range as books and
     * chapters.
     */
    private fun selectVersesInRange(beginIndex: Int, endIndex: Int) {
        for (verseIndex in verseCells!!.keys) {
            val verseCell = verseCells!![verseIndex]
            val selected = beginIndex <= verseIndex && verseIndex <= endIndex
            verseCell!!.isSelected = selected
        }
        // Both verse ends share the current book and chapter. A single verse is used when the drag
        // has not left the anchor.
        if (beginIndex != endIndex) {
            currentReference =
                CommonDataTypes.getInstance().bibleDataType.tryCreateReferenceRange(
                    createReference(canonicalBookNumber!!,chapterNumber, beginIndex),
                    createReference(canonicalBookNumber!!,chapterNumber, endIndex)
                )
        } else {
            currentReference = createReference(canonicalBookNumber!!,chapterNumber, beginIndex)
        }
        if (currentReference != null) {
            val query = currentReference?.renderCurrentLocalePlainText()
            verseMapSearchBar?.setText(query)
            setReferenceTitleCallback(currentReference)
        }
    }

    /**
     * Keys with no cell are skipped. bookCells itself must be non-null, or the !! throws.
     */
    private fun deselectBookCells() {
        for (i in bookCells!!.keys) {
            val bookIndex = i
            val bookCell = bookCells!![bookIndex] ?: continue
            bookCell.isSelected = false
        }
    }

    /**
     * Same clearing as for books. chapterCells must be non-null.
     */
    private fun deselectChapterCells() {
       for (i in chapterCells!!.keys){
            val chapterCell=chapterCells!![i]?:continue
            chapterCell.isSelected=false
        }
    }

    /**
     * Calls written as setReferenceTitleCallback(ref) resolve to this method, which skips the call
     * when no title callback was given.
     */
    private fun setReferenceTitleCallback(bibleReference: IBibleReference?) {
        setReferenceTitleCallback?.run(bibleReference)
    }

    /**
     * On ACTION_DRAG_ENTERED, selects the books between this cell and the long-pressed anchor in
     * canonicalBookNumber, ordered so the smaller number comes first. For example, with anchor 43,
     * entering 38 selects 38..43.
     */
    private inner class VerseMapDragListener(private val m_book: VerseMapBookEntryData) :
        View.OnDragListener {
        override fun onDrag(v: View, event: DragEvent): Boolean {
            when (event.action) {
                DragEvent.ACTION_DRAG_ENTERED -> {
                    selectBooksInRange(
                        minOf(m_book.canonicalNumber, canonicalBookNumber!!),
                        maxOf(m_book.canonicalNumber, canonicalBookNumber!!)
                    )
                }
                else -> {}
            }
            // Returning true for every action, including ACTION_DRAG_STARTED, tells Android this
            // cell wants the later events of the drag.
            return true
        }
    }

    /**
     * The chapter numbers are stored as strings and converted with toInt, so a non-numeric number
     * throws. The anchor comes from chapterNumber.
     */
    private inner class VerseMapChapterDragListener(private val m_chapter: VerseMapChapterEntryData) :
        View.OnDragListener {
        override fun onDrag(v: View, event: DragEvent): Boolean {
            when (event.action) {
                DragEvent.ACTION_DRAG_ENTERED -> {
                    selectChaptersInRange(
                        minOf(
                            m_chapter.number.toInt(),
                            chapterNumber!!.toInt()
                        ),
                        maxOf(
                            m_chapter.number.toInt(),
                            chapterNumber!!.toInt()
                        )
                    )
                }
                else -> {}
            }
            return true
        }
    }

    /**
     * The verse anchor is read from canonicalVerseNumber. If that is null when a drag enters a
     * cell, the !! throws.
     */
    private inner class VerseMapVerseDragListener(private val m_verse: Int) : View.OnDragListener {
        override fun onDrag(v: View, event: DragEvent): Boolean {
            when (event.action) {
                DragEvent.ACTION_DRAG_ENTERED -> {
                    selectVersesInRange(
                        minOf(
                            m_verse,
                            canonicalVerseNumber!!
                        ),
                        maxOf(
                            m_verse,
                            canonicalVerseNumber!!
                        )
                    )
                }
                else -> {}
            }
            return true
        }
    }
}
