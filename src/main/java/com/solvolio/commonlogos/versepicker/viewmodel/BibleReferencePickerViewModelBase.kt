/*
 * Builds a three-level Bible reference picker, showing a grid of books grouped into sections, then
 * the chapters of one book, then the verses of one chapter, and leaves click handling, error
 * display and progress to subclasses through abstract hooks. Loading starts at loadVerseMapData,
 * which queues background work on the runner to open a resource and read its verse map; the result
 * lands in data and is handed on through onDataLoaded or showError. createView reads the location
 * stored by setLocation to choose which grid to build, and every grid is filled from data through
 * createCell. onContextAttachCore must run first because it creates the runner, the theme values
 * and the settings model, and attachSearchBar must run before onDestroyViewCore, which unhooks the
 * search bar without a null check.
 */
package com.solvolio.commonlogos.versepicker.viewmodel

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat

import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.solvolio.commonlogos.ApplicationActivity
import com.solvolio.commonlogos.CanonInfo
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsModel
import com.solvolio.datatypes.IBibleReference
import com.solvolio.digitallibrary.Resource
import com.solvolio.digitallibrary.ResourceDisplaySettings
import com.solvolio.digitallibrary.VerseMapBookEntryData
import com.solvolio.digitallibrary.VerseMapChapterEntryData
import com.solvolio.digitallibrary.VerseMapData
import com.solvolio.utility.StringUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.AsyncWorkUnit
import com.solvolio.utility.android.ClearableAutoCompleteTextView
import com.solvolio.utility.android.ContextUtility
import com.solvolio.utility.android.LogosGridView
import com.solvolio.utility.android.QueuedAsyncTaskRunner
import com.solvolio.utility.android.StandardViewModel

abstract class BibleReferencePickerViewModelBase(private val requestedResourceId: String?) : StandardViewModel() {

    /**
     * Book of the current location; null means the book level is shown, and canGoUp needs it set.
     */
    protected var canonicalBookNumber: Int? = null
    /**
     * Only setLocation writes this, and it is never folded into currentReference.
     */
    protected var canonicalVerseNumber: Int? = null
        private set

    protected var selectedBookBtnView: View? = null

    /**
     * Book cells keyed by canonical book number; the map is created on the first book grid and
     * kept, so later builds overwrite entries with the same number instead of clearing the map.
     */
    protected var bookCells: MutableMap<Int, View>? = null
	    private set
    /**
     * Chapter numbers are strings and are matched by string equality against each chapter entry's
     * number.
     */
    protected var chapterNumber: String? = null
    protected var selectedChapterView: View? = null

    var numberOfColumns = 0
    var isMultipleSelectEnabledBook = false
    var isMultipleSelectEnabledChapter = false
    var isMultipleSelectEnabledVerse = false

    protected var chapterCells: MutableMap<String, View>? = null
	    private set

    protected var verseStart: Int? = null

    protected var verseCells: MutableMap<Int, View>? = null
	    private set
    protected var verseMapSearchBar: ClearableAutoCompleteTextView? = null
        private set
    protected var goButton: Button? = null
        private set

    /**
     * Kept so onDestroyViewCore can remove the same listener instance it added.
     */
    private var textWatcher: TextWatcher? = null
    var isTextEntryEnabled = true

    /**
     * True from submit until onPostExecute accepts a result; while set, setLocation throws and
     * canGoUp is false.
     */
    protected var isLoadingData = false
    /**
     * Set even when the load returns null, so a later startLoadingData goes straight to
     * onDataLoaded with data still null and does not reload.
     */
    private var isDataLoaded = false

    /**
     * Theme resource id read in setStyledAttributes; 0 when the theme lacks the attribute.
     */
    private var cellBackgroundDrawable: Int = 0
    private var cellTextColor: Int = 0

    /**
     * Rewritten for each book just before createCell reads it, so getColor must run before a book
     * cell is created.
     */
    private var bookCellBackgroundDrawable: Int = 0

    protected var currentReference: IBibleReference? = null
    private var resource: Resource? = null
    /**
     * Stays in 0..4 and picks the next canon attribute in nextColor.
     */
    private var colorIndex = 0
    /**
     * One background per canon section, so every book in a section shares it; the order in which
     * sections are first seen decides which color each gets.
     */
    private val canonColors: MutableMap<CanonInfo.Section, Int> = Maps.newHashMap()
    protected var bookEntryData: VerseMapBookEntryData? = null
    protected var chapterEntryData: VerseMapChapterEntryData? = null
    /**
     * Created in onContextAttachCore; any load or cancel before that throws because the property
     * is uninitialized.
     */
    private lateinit var runner: QueuedAsyncTaskRunner<AsyncWorkUnit<*>>
    protected var data: VerseMapData? = null
    private var settingsModel: SettingsModel? = null
    
    fun enableMultipleSelectBook() {
        isMultipleSelectEnabledBook = true
    }

    fun enableMultipleSelectChapter() {
        isMultipleSelectEnabledChapter = true
    }

    fun enableMultipleSelectVerse() {
        isMultipleSelectEnabledVerse = true
    }

    fun disableTextEntry() {
        isTextEntryEnabled = false
    }

    /**
     * True only when no load is running, a resource has been opened and a book is selected.
     */
    fun canGoUp(): Boolean {
        verifyNotClosed()
        return isLoadingData.not() &&
			resource != null && canonicalBookNumber != null
    }

    init {
        isTextEntryEnabled = true
    }

    /**
     * Theme values and settings come first because createCell and getColor read them; the runner
     * must exist before any load is queued.
     */
    override fun onContextAttachCore(context: Context) {
        setStyledAttributes(context)
        settingsModel = LogosServices.getSettingsModel(context.applicationContext)
        runner = QueuedAsyncTaskRunner("BibleReferencePickerRunner")
    }

    /**
     * Cancelling first stops a pending result from touching views; the search bar and watcher must
     * have been set by attachSearchBar, or the non-null assertions throw.
     */
    override fun onDestroyViewCore() {
        verifyNotClosed()
        this.cancelBackgroundActivity()
        goButton = null
        verseMapSearchBar!!.removeTextChangedListener(textWatcher!!)
        textWatcher = null
        verseMapSearchBar = null
    }

    /**
     * onPostExecute leaves isLoadingData set after a cancellation, so it is cleared here;
     * otherwise startLoadingData would keep returning early.
     */
    private fun cancelBackgroundActivity() {
        runner.cancelAll()
        isLoadingData = false
    }

    /**
     * While text entry is enabled, the Go button shows only when the field holds text; the button
     * starts hidden.
     */
    protected fun attachSearchBar(searchBar: ClearableAutoCompleteTextView, goButton: Button) {
        verseMapSearchBar = searchBar
        this.goButton = goButton
        textWatcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable) {
                if (isTextEntryEnabled) {
                    if (StringUtility.isNullOrEmpty(s.toString())) {
                        this@BibleReferencePickerViewModelBase.goButton!!.visibility = View.GONE
                    } else {
                        this@BibleReferencePickerViewModelBase.goButton!!.visibility = View.VISIBLE
                    }
                }
            }
        }
        searchBar.addTextChangedListener(textWatcher)

        // Any focus change, gained or lost, shows the button only if a book is selected, and
        // always hides the keyboard, even with text entry disabled.
        searchBar.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
            if (isTextEntryEnabled) {
                if (canonicalBookNumber != null) {
                    this@BibleReferencePickerViewModelBase.goButton!!.visibility = View.VISIBLE
                } else {
                    this@BibleReferencePickerViewModelBase.goButton!!.visibility = View.GONE
                }
            }
            hideKeyBoard()
        }
        goButton.visibility = View.GONE
    }

    /**
     * The context must be attached and belong to an ApplicationActivity, or the assertion or the
     * cast throws.
     */
    protected fun hideKeyBoard() {
        val activity = ContextUtility.getActivity(context!!)
        (activity as ApplicationActivity).hideSoftKeyboard()
    }

    private fun setStyledAttributes(context: Context) {
        val attributeSet = intArrayOf(
                R.attr.versePickerButtonBackground,
                R.attr.versePickerTextColor
        )

        val styledAttributes = context.obtainStyledAttributes(attributeSet)
        cellBackgroundDrawable = styledAttributes.getResourceId(0, 0)
        cellTextColor = styledAttributes.getColor(1, 0)

        // A zero color means the theme gave none, so a fixed fallback color is used.
        if (cellTextColor == 0) {
            cellTextColor = Color.parseColor("#ffc0c0c0")
        }

        styledAttributes.recycle()
    }

    /**
     * Rejects calls while loading and a chapter without a book. For book 43, chapter "3" and verse
     * 16, the reference is built from "<dataType>.43.3", with the verse left out. data must
     * already be loaded, because createReference reads it.
     */
    protected fun setLocation(canonicalBookNumber: Int?, chapterNumber: String?, verseNumber: Int? = null) {
        verifyNotClosed()

        if (isLoadingData) {
            throw IllegalStateException()
        }
        if (chapterNumber != null && canonicalBookNumber == null) {
            throw IllegalArgumentException("canonicalBookNumber")
        }

        this.canonicalBookNumber = canonicalBookNumber
        this.chapterNumber = chapterNumber
        this.canonicalVerseNumber = verseNumber
        this.currentReference = if (canonicalBookNumber != null) createReference(canonicalBookNumber, chapterNumber, null) else null
    }

    /**
     * The hook is called before the load so subclasses can show progress; if data is already
     * present, onDataLoaded follows at once.
     */
    protected fun loadVerseMapData() {
        onWorkStarted(true)

        startLoadingData()
    }

    abstract fun goUp()

    private fun startLoadingData() {
        verifyNotClosed()

        // Already loaded, possibly with a null result: report again without queuing work.
        if (data != null || isDataLoaded) {
            onDataLoaded()
            return
        }

        // A load is already queued, so its own onPostExecute will report.
        if (isLoadingData) {
            return
        }

        isLoadingData = true

        runner.submit(object : AsyncWorkUnit<VerseMapData>() {
            protected override fun doInBackground(): VerseMapData? {
                // The opened resource is kept, so later loads reuse it; the requested id takes
                // priority over the default resource.
                if (resource == null) {
                    resource = if (requestedResourceId != null) {
                        LogosServices.getOpenResourceHelper().openResource(requestedResourceId, true)
                    } else {
                        CommonLogosServices.getOpenResourceHelper().openBestAvailableDefaultResource(true)
                    }
                }

                return if (resource == null) {
                    null
                } else resource!!.loadVerseMap(getWorkState())

            }

            protected override fun onPostExecute(result: VerseMapData?) {
                // After close or cancellation the result is dropped without touching any state.
                // isLoadingData is left as it is here.
                if (this@BibleReferencePickerViewModelBase.isClosed() || getWorkState()!!.isCancelled) {
                    return
                }

                // State is updated before the callbacks so they see isLoadingData false and the
                // new data.
                isLoadingData = false
                isDataLoaded = true
                data = result

                // A null result, from no resource or no verse map, ends the work and shows an
                // error instead of a view.
                if (data == null) {
                    onWorkFinished()

                    showError()
                    return
                }

                onDataLoaded()
            }
        })
    }

    protected abstract fun onWorkStarted(delay: Boolean)

    protected abstract fun onWorkFinished()

    protected abstract fun showError()

    protected abstract fun onDataLoaded()

    /**
     * The most specific location wins: a chapter gives the verse grid, a book alone gives the
     * chapter grid, otherwise the grouped book grids. For book 1 and chapter "2", the verse grid
     * of chapter 2 is built. Returns null before data loads or when the book or chapter is not in
     * the verse map.
     */
    protected fun createView(): View? {
        verifyNotClosed()

        if (data == null) {
            return null
        }

        // render verse list
        if (chapterNumber != null) {
            val bookEntry = data!!.books.firstOrNull { it.canonicalNumber == canonicalBookNumber }
            val chapterEntry = bookEntry?.chapters?.firstOrNull { it.number == chapterNumber }

            // return null if went wrong
            if (bookEntry == null || chapterEntry == null) {
                return null
            }

            val bookRCntainer = layoutInflater.inflate(R.layout.verse_map_grid_list, null)
            val gridContainer = bookRCntainer.findViewById<ViewGroup>(R.id.verse_map_list_layout)
            gridContainer.addView(makeVersesGridView(chapterEntry))
            return bookRCntainer
        }

        // render chapter list
        if (canonicalBookNumber != null) {
            val bookEntry = data!!.books.firstOrNull { it.canonicalNumber == canonicalBookNumber }

            // return null if went wrong
            if (bookEntry == null) {
                return null
            }

            val bookRCntainer = layoutInflater.inflate(R.layout.verse_map_grid_list, null)
            val gridContainer = bookRCntainer.findViewById<ViewGroup>(R.id.verse_map_list_layout)
            gridContainer.addView(makeChaptersGridView(bookEntry))
            return bookRCntainer
        }

        return makeBooksGridView()
    }

    protected abstract fun calculateGridWidth(): Float

    /**
     * Builds one grid for a single grouping, giving each book the background of its canon section
     * and marking the cell of the current book as selected.
     */
    private fun makeBooksGridView(bookGroup: Array<VerseMapBookEntryData>): LogosGridView {

        val rootView = layoutInflater.inflate(R.layout.verse_map_grid, null)
        val gridView = rootView.findViewById<LogosGridView>(R.id.verse_map_grid)

        gridView.setWidth(calculateGridWidth())

        if (bookCells == null) {
            bookCells = Maps.newHashMap()
        }
        for (i in bookGroup.indices) {
            val bookEntry = bookGroup[i]
            val canonSection = bookEntry.canonSection

            bookCellBackgroundDrawable = getColor(canonSection, context!!)

            var label = data!!.loadReference(bookEntry, null).renderCurrentLocalePlainTextMedium()

            val bookCell = createCell(label, true)
            setOnBookClickListener(bookCell, bookEntry)

            if (canonicalBookNumber != null && canonicalBookNumber == bookEntry.canonicalNumber) {
                bookCell.isSelected = true
                selectedBookBtnView = bookCell
            }

            gridView.addView(bookCell)
            bookCells!![bookEntry.canonicalNumber] = bookCell
        }

        gridView.populateGrid()

        return rootView as LogosGridView
    }

    /**
     * Consecutive books with the same grouping share one grid, so a grouping that reappears later
     * starts a new grid. For groupings A, A, B, reaching B emits the grid for [A, A] with the
     * 5-pixel padding above it, and the loop's end emits [B].
     */
    protected fun makeBooksGridView(): View {
        val rootView = layoutInflater.inflate(R.layout.verse_map_book_list, null)
        val rootContainerView = rootView as ViewGroup
        var grouping = ""

        var shouldWriteTopPadding = true
        var group = Lists.newArrayList<VerseMapBookEntryData>()

        for (book in data!!.books) {
            // The size check skips emitting when the first book changes grouping from the starting
            // empty string.
            if (grouping != book.grouping) {
                if (group.size != 0) {
                    val groupItems = group.toTypedArray<VerseMapBookEntryData>()
                    val gridView = makeBooksGridView(groupItems)

                    if (shouldWriteTopPadding) {
                        val topPadding = AppCompatTextView(context)
                        topPadding.height = 5
                        rootContainerView.addView(topPadding)
                    }

                    rootContainerView.addView(gridView)

                    group = Lists.newArrayList<VerseMapBookEntryData>()
                    shouldWriteTopPadding = false
                }

                grouping = book.grouping
            }

            group.add(book)
        }

        // Only reached with padding still pending when the loop emitted no grid, that is, when
        // every book shares one grouping or there are none, so the padding is placed once, above
        // the first grid.
        if (shouldWriteTopPadding) {
            val topPadding = AppCompatTextView(context)
            topPadding.height = 5
            rootContainerView.addView(topPadding)
        }

        if (group.size != 0) {
            val groupItems = group.toTypedArray()
            val gridView = makeBooksGridView(groupItems)

            rootContainerView.addView(gridView)
        }

        return rootContainerView
    }

    /**
     * Each cell shows its chapter number and is tagged with the plain-text reference of the book,
     * the same for every chapter, and is stored by chapter string.
     */
    protected fun makeChaptersGridView(book: VerseMapBookEntryData): View {
        val bookRCntainer = layoutInflater.inflate(R.layout.verse_map_grid, null)
        val gridView = bookRCntainer.findViewById<LogosGridView>(R.id.verse_map_grid)

        gridView.setWidth(calculateGridWidth())

        if (chapterCells == null) {
            chapterCells = Maps.newHashMap()
        }
        for (chapter in book.chapters) {
            val intentiferForChapter = chapter.number

            val chapterCell = createCell(intentiferForChapter, false)

            var labelForChapterPlainText = data!!.loadReference(book, null).renderCurrentLocalePlainText()
            chapterCell.tag = labelForChapterPlainText
            setOnChapterClickListener(chapterCell, chapter)

            if (chapterNumber != null && chapterNumber == chapter.number) {
                chapterCell.isSelected = true
                selectedChapterView = chapterCell
            }

            gridView.addView(chapterCell)
            chapterCells!![intentiferForChapter] = chapterCell
        }

        gridView.populateGrid()

        return bookRCntainer
    }

    protected abstract fun setOnChapterClickListener(cell: AppCompatTextView, chapter: VerseMapChapterEntryData)

    protected abstract fun setOnBookClickListener(cell: AppCompatTextView, book: VerseMapBookEntryData)

    /**
     * Cells run from 1 through lastVerse, each tagged with its verse as an Int; a lastVerse of 3
     * gives cells 1, 2 and 3, and 0 or less gives an empty grid.
     */
    protected fun makeVersesGridView(chapter: VerseMapChapterEntryData): View {
        val bookRCntainer = layoutInflater.inflate(R.layout.verse_map_grid, null)
        val gridView = bookRCntainer.findViewById<LogosGridView>(R.id.verse_map_grid)

        gridView.setWidth(calculateGridWidth())

        if (verseCells == null) {
            verseCells = Maps.newHashMap()
        }

        val maxVerse = chapter.lastVerse

        if (maxVerse > 0) {
            var verse = 0
            do {
                verse++
                val verseCell = createCell(verse.toString(), false)
                verseCell.setTag(verse)
                setOnVerseClickListener(verseCell, verse)

                gridView.addView(verseCell)
                verseCells!![verse] = verseCell
            } while (verse < maxVerse)
        }

        gridView.populateGrid()

        return bookRCntainer
    }

    protected abstract fun setOnVerseClickListener(cell: AppCompatTextView, verse: Int)

    /**
     * Book cells take the background most recently set by getColor; other cells take the theme
     * background, darkened by a multiply filter under LOW_LIGHT and lightly tinted otherwise.
     * settingsModel must be set, which onContextAttachCore does.
     */
    private fun createCell(text: String, isBook: Boolean): AppCompatTextView {
        val cell = AppCompatTextView(context)
        cell.setTextColor(cellTextColor)
        cell.maxLines = 1
        cell.ellipsize = TextUtils.TruncateAt.END
        cell.setHorizontallyScrolling(true)
        cell.gravity = Gravity.CENTER
        cell.text = text
        cell.isClickable = true
        cell.typeface = ResourcesCompat.getFont(context!!, R.font.source_sans_pro)

        if (isBook) {
            cell.setBackgroundResource(bookCellBackgroundDrawable)
        } else {
            cell.setBackgroundResource(cellBackgroundDrawable)
            if (settingsModel!!.colorScheme == ResourceDisplaySettings.ColorScheme.LOW_LIGHT) {
                cell.background.colorFilter = PorterDuffColorFilter(Color.parseColor("#666666"), PorterDuff.Mode.MULTIPLY)
            } else {
                cell.background.colorFilter = PorterDuffColorFilter(Color.parseColor("#F8F8F8"), PorterDuff.Mode.MULTIPLY)
            }
        }

        return cell
    }

    /**
     * Builds "<dataType>.<book>[.<chapter>[.<verse>]]", with a verse used only when a chapter is
     * given; book 19, chapter "23" and verse 1 give "<dataType>.19.23.1". The loaded reference
     * must be a non-null IBibleReference or the cast throws.
     */
    protected fun createReference(canonicalBookNumber: Int, chapterNumber: String?, verseNumber: Int?): IBibleReference {
        var identifier = data!!.dataType + "." + canonicalBookNumber

        if (chapterNumber != null) {
            identifier += ".$chapterNumber"

            if (verseNumber != null) {
                identifier += ".$verseNumber"
            }
        }

        val dataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
        val reference = dataTypeManager.tryLoadReference(identifier)
        return reference as IBibleReference
    }

    /**
     * Returns a drawable resource id used as a book cell background. Sections other than NONE take
     * the five canon backgrounds in turn, so sections first seen in order get indexes 0, 1, 2, 3,
     * 4, then 0 again; NONE takes the plain verse button drawable for the color scheme, NORMAL
     * when settings are absent.
     */
    fun getColor(canon: CanonInfo.Section, context: Context): Int {
        if (canonColors.containsKey(canon)) {
            return canonColors[canon]!!
        }

        val color: Int
        if (canon != CanonInfo.Section.NONE) {
            color = nextColor(colorIndex, context)
            if (colorIndex == 4) {
                colorIndex = 0
            } else {
                colorIndex++
            }
        } else {
            color = getVerseButtonBackgroundId(if (settingsModel == null) ResourceDisplaySettings.ColorScheme.NORMAL else settingsModel!!.colorScheme)
        }

        canonColors[canon] = color
        return color
    }

    private fun getVerseButtonBackgroundId(colorScheme: ResourceDisplaySettings.ColorScheme): Int {
        return if (colorScheme == ResourceDisplaySettings.ColorScheme.LOW_LIGHT)
            R.drawable.btn_verse_picker_lowlight
        else
            R.drawable.btn_verse_picker
    }

    /**
     * Only indexes 0 through 4 are valid, which getColor keeps by wrapping at 4; a theme without
     * the attribute yields 0.
     */
    private fun nextColor(index: Int, context: Context): Int {
        val attributeSet: IntArray

        when (index) {
            0 -> attributeSet = intArrayOf(R.attr.versePickerButtonCanonOne)
            1 -> attributeSet = intArrayOf(R.attr.versePickerButtonCanonTwo)
            2 -> attributeSet = intArrayOf(R.attr.versePickerButtonCanonThree)
            3 -> attributeSet = intArrayOf(R.attr.versePickerButtonCanonFour)
            4 -> attributeSet = intArrayOf(R.attr.versePickerButtonCanonFive)
            else -> throw IllegalArgumentException()
        }
        val styledAttributes = context.obtainStyledAttributes(attributeSet)
        val resourceId = styledAttributes.getResourceId(0, 0)

        styledAttributes.recycle()

        return resourceId
    }

    /**
     * Id of the opened resource, else the requested id, which may be null until a default resource
     * is opened.
     */
    val resourceId: String?
        get() {
            return if (resource != null) {
                resource!!.resourceId
            } else requestedResourceId
        }

}
