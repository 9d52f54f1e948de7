/*
 * Runs a screen that shows the current workspace's worksheets as a horizontally snapping,
 * scaled-down carousel, where the user can open, add, remove, reorder and link worksheets. User
 * actions arrive through adapter callbacks and button listeners and are sent to WorkspaceManager;
 * the manager's observers then push the resulting changes back into the adapter and the scroll
 * position. Layout depends on the container's measured size: onMeasured records the display size,
 * sizes the recycler and scrolls to the selected worksheet, and later configuration changes reuse
 * those sizes. Linking and reordering are entered through zoom animations that rescale the
 * recycler and swap which controls are visible.
 */
package com.solvolio.workspace

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.solvolio.animation.onAnimationEnd
import com.solvolio.architecture.Subscription
import com.solvolio.architecture.unsubscribeAll
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.AnimationState
import com.solvolio.commonlogos.app.IAnimationControl
import com.solvolio.commonlogos.app.IBackButtonHandler
import com.solvolio.commonlogos.app.IBackButtonListener
import com.solvolio.commonlogos.onboarding.OnboardingDialogUtility
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility
import com.solvolio.navigation.AnimationDuration
import com.solvolio.navigation.AppCommand
import com.solvolio.navigation.Navigable
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.PathInterpolatorCompatUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ContextUtility
import com.solvolio.view.WorkspaceEditorView
import com.solvolio.workspace.model.Worksheet
import com.solvolio.workspace.model.Workspace
import com.solvolio.workspace.model.WorkspaceManager

import kotlin.math.abs
import kotlin.math.roundToInt

class WorkspaceEditorFragment : WorkspaceAnimationFragment(), Navigable, OnStartDragListener, IWorkspaceParentFragment {

    /**
     * Replaced on every call to initializeViews, including after reinflateLayout, so an old
     * instance must not be kept elsewhere.
     */
    internal lateinit var recycler: RecyclerView
    private lateinit var container: WorkspaceEditorView

    private lateinit var worksheetsLinked: TextView
    private lateinit var linkingDescription: TextView
    private lateinit var selectAll: Button
    private lateinit var deselectAll: Button
    private lateinit var backArrow: ImageButton
    internal lateinit var linkWorksheetsButton : ImageButton
    internal lateinit var addWorksheetButton: ImageButton
    internal lateinit var workspaceLayoutsButton: ImageButton
    private lateinit var modalPopup: FrameLayout
    internal lateinit var bibleButton: ImageButton

    private lateinit var workspace: Workspace

    /**
     * Set once the container reports its first measurement; until then onConfigurationChanged
     * returns early because no real sizes have been computed.
     */
    private var measured = false

    // Saved for onConfigurationChanged
    private lateinit var displaySizePortrait: Point
    /**
     * Derived in updateDisplaySize from the measured size of the other orientation by swapping
     * width and height and moving the status bar height between them.
     */
    private lateinit var displaySizeLandscape: Point
    /**
     * Points at whichever of the two sizes matches the current orientation; recycler width, item
     * size, margins and offsets are all computed from it.
     */
    private lateinit var currentDisplaySize: Point

    /**
     * Top of the window's visible display frame, taken in onMeasured; updateDisplaySize uses it to
     * convert a size from one orientation to the other.
     */
    private var statusBarHeight: Int = 0

    /**
     * Only NORMAL and LINKING are ever assigned here; reorderingZoom switches zooms without
     * changing this field.
     */
    private var mode = EditorMode.NORMAL

    /**
     * Observer and back-button registrations made in onViewCreated; all are released together in
     * onDestroyView.
     */
    private val subscriptions = mutableListOf<Subscription>()

    private lateinit var adapter: WorkspaceEditorWorksheetAdapter
    private lateinit var animationControl: IAnimationControl

    private lateinit var layoutManager: ScrollLayoutManager
    private lateinit var snapHelper: LinearSnapHelper
    private lateinit var itemTouchHelper: ItemTouchHelper

    /**
     * Horizontal gap in pixels on each side of an item, applied by ItemDecoration and counted in
     * calculateItemXOffset.
     */
    private val itemInnerMargin = 24
    /**
     * Fraction of the display size that one item takes in normal mode; layoutRecycler sizes items
     * and the recycler height with it.
     */
    private val normalRecyclerScale = .585f
    private val linkingRecyclerScale = .46f
    private val reorderingRecyclerScale = .46f

    /**
     * About 1.709: a normal item scaled by this is as wide as the display, e.g. 632 px × 1.709 ≈
     * 1080 px, which is where the enter zoom starts and the exit zoom ends.
     */
    private val fullToNormalRecyclerScale = 1f / normalRecyclerScale

    /**
     * About 0.786: the extra scale applied on top of the normal layout in linking mode;
     * calcRecyclerWidth divides by it as well.
     */
    private val linkingToNormalRecyclerScale = linkingRecyclerScale / normalRecyclerScale

    /**
     * Same value as the linking ratio; used by the reordering zooms.
     */
    private val reorderingToNormalRecyclerScale = reorderingRecyclerScale / normalRecyclerScale

    /**
     * Puts the bottom guideline at the lower edge of a vertically centered normal item: 0.585 +
     * 0.415 / 2 = 0.7925 of the container height.
     */
    private val bottomGuidePercent = normalRecyclerScale + (1 - normalRecyclerScale) / 2f

    private val zoomDuration: Long = 250

    /**
     * Cleared just before a removal is sent to WorkspaceManager so selection changes during the
     * removal do not scroll the list; onRemoved sets it again after updating the adapter.
     */
    private var isScrollOnSelectedEnabled = true

    /**
     * Merges worksheets carried by the navigation screen into the current workspace, skipping any
     * whose id is already present, so repeating the same navigation adds nothing twice. The
     * "Screen" entry must exist, otherwise the non-null assertion throws.
     */
    override fun navigate(bundle: Bundle) {
        val screen = bundle.getParcelable<WorkspaceEditorScreen>("Screen")!!

        for (pendingWorksheet in screen.newWorksheets) {
            val worksheets = WorkspaceManager.currentWorkspace.worksheets
            val isExists = worksheets.any { worksheet: Worksheet -> worksheet.id == pendingWorksheet.id }

            if (!isExists) {
                WorkspaceManager.addWorksheet(pendingWorksheet)
            }
        }
    }

    /**
     * Caches the current workspace and wires each adapter callback to WorkspaceManager; views do
     * not exist yet, so only the adapter and the animation control are set up here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        workspace = WorkspaceManager.currentWorkspace

        adapter = WorkspaceEditorWorksheetAdapter(this, ScreenNavigator.get(context))

        // The hosting activity must implement IAnimationControl, or this cast throws.
        animationControl = activity as IAnimationControl

        adapter.setItems(workspace.worksheets)

        // Tapping a section opens its worksheet; the section argument is ignored.
        adapter.onSectionClicked = { worksheetId, _ -> goToWorksheet(worksheetId) }

        // Index 0 inserts before the first worksheet; the handler below uses the current count to
        // append after the last.
        adapter.onAddItemToBeginning = { addWorksheet(0) }

        adapter.onAddItemToEnd = { addWorksheet(workspace.worksheets.size) }

        // Removal by worksheet id; an id not in the workspace is ignored.
        adapter.onItemRemoved = { worksheetId ->
            val index = workspace.worksheets.indexOfFirst { worksheet -> worksheet.id == worksheetId }

            if (index != -1) {
                isScrollOnSelectedEnabled = false
                WorkspaceManager.removeWorksheet(index)
            }
        }

        // Removal by adapter position, which the adapter first converts to a worksheet index; -1
        // means the position holds no worksheet and nothing is removed.
        adapter.onPositionRemoved = { position ->
            val index = adapter.getWorksheetIndexForAdapterIndex(position)
            if (index != -1) {
                isScrollOnSelectedEnabled = false
                WorkspaceManager.removeWorksheet(index)
            }
        }

        // Removes one section of a worksheet found by id; an unknown id is skipped.
        adapter.onSectionRemoved = { worksheetId, sectionIndex ->
            val index = workspace.worksheets.indexOfFirst { worksheet: Worksheet -> worksheet.id == worksheetId }
            if (index != -1) {
                WorkspaceManager.removeWorksheetSection(index, sectionIndex)
            }
        }

        // Called at each step of a drag: the two worksheets are swapped in the model, and steps
        // where either position maps to no worksheet (NO_POSITION) are dropped.
        adapter.onItemsChangedPosition = { fromPosition, toPosition ->
            val fromWorksheetPosition = adapter.getWorksheetIndexForAdapterIndex(fromPosition)
            val toWorksheetPosition = adapter.getWorksheetIndexForAdapterIndex(toPosition)

            if (fromWorksheetPosition != RecyclerView.NO_POSITION && toWorksheetPosition != RecyclerView.NO_POSITION) {
                WorkspaceManager.swapWorksheetPositions(fromWorksheetPosition, toWorksheetPosition)
            }
        }

        // Called once when the dragged item is let go, with its start and end positions; the model
        // gets the worksheet's final position in one update.
        adapter.onItemReleased = { initialItemPosition, finalItemPosition ->
            val fromWorksheetPosition = adapter.getWorksheetIndexForAdapterIndex(initialItemPosition)
            val toWorksheetPosition = adapter.getWorksheetIndexForAdapterIndex(finalItemPosition)

            if (fromWorksheetPosition != RecyclerView.NO_POSITION && toWorksheetPosition != RecyclerView.NO_POSITION) {
                WorkspaceManager.updateWorksheetPosition(fromWorksheetPosition, toWorksheetPosition)
            }
        }
    }

    /**
     * Inflates the editor layout; sizing waits for the container's onMeasured callback because the
     * display frame and measured sizes are only known after a measure pass.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.workspace_editor, container, false).apply {
            this@WorkspaceEditorFragment.container =
                    findViewById<WorkspaceEditorView>(R.id.container).apply {
                        onMeasured {
                            measured = true

                            val outRect = Rect()
                            // The top of the visible display frame is taken as the status bar
                            // height.
                            requireActivity().window.decorView.getWindowVisibleDisplayFrame(outRect)
                            statusBarHeight = outRect.top

                            // Order matters: display sizes must exist before layoutRecycler sizes
                            // the recycler and items, and item width must be set before
                            // setSelectedWorksheet computes its centering offset.
                            updateDisplaySize()
                            layoutRecycler()
                            setSelectedWorksheet(workspace.selectedIndex)
                        }
                    }
        }
    }

    /**
     * Subscribes to worksheet changes, workspace changes and back presses, then sizes and wires
     * the views; every registration goes to subscriptions so onDestroyView can drop them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        WorkspaceManager.observeWorksheets(object : WorkspaceManager.WorksheetsObserver {
            // Mirrors an addition in the adapter; when the add came from the workspace add flow
            // (FROM_WORKSPACE_ADD) the new worksheet is opened after a delay. Back and link
            // buttons come back since at least one worksheet now exists.
            override fun onAdded(index: Int, worksheet: Worksheet, animated: Boolean) {
                adapter.addWorksheet(index, worksheet)

                if (animationControl.animationState == AnimationState.FROM_WORKSPACE_ADD) {
                    zoomIntoWorksheetAfterAnimation(index)
                }
                backArrow.visibility = View.VISIBLE
                linkWorksheetsButton.visibility = View.VISIBLE
            }

            // Mirrors a removal in the adapter and turns scroll-on-select back on, then keeps the
            // list on a valid item.
            override fun onRemoved(index: Int) {
                adapter.removeItem(index)

                isScrollOnSelectedEnabled = true

                val numberOfItems = workspace.worksheets.size
                // True only when the removed index was at or past the new end: with 3 worksheets,
                // removing index 2 leaves 2, and 2 in 1..2 scrolls to position 1, the new last
                // item. An empty workspace fails 1..index and is handled below.
                if (numberOfItems in 1..index) {
                    layoutManager.smoothScrollToPositionWithOffset(numberOfItems - 1, -calculateItemXOffset().toInt())
                }

                hideUnusedButtons()

                // With nothing left, the adapter is rebound and the list jumps to position 0
                // without animation.
                if (numberOfItems == 0) {
                    adapter.notifyDataSetChanged()
                    layoutManager.scrollToPositionWithOffset(0, -calculateItemXOffset().toInt())
                }
            }

            override fun onNavigated(position: Int) {
            }

            override fun onSelected(position: Int) {
                setSelectedWorksheet(position)
            }

            // Rebinds only the item under the snap point.
            override fun onSplitterPositionChanged() {
                adapter.bindUpdate(getCurrentAdapterIndex())
            }
        }).addTo(subscriptions)

        WorkspaceManager.observeWorkspace (object: WorkspaceManager.WorkspaceObserver {
            // Another workspace was chosen: the adapter takes its worksheets, the list moves to
            // its selected index, and the cached workspace field is replaced so later handlers
            // read the new one.
            override fun onChanged(selectedWorkspace: Workspace) {
                adapter.setItems(selectedWorkspace.worksheets)

                setSelectedWorksheet(selectedWorkspace.selectedIndex)
                updateCurrentWorkspace()

            }

            override fun onUpdated(workspace: Workspace) {}
        }).addTo(subscriptions)

        (activity as IBackButtonHandler).addBackButtonListener(object : IBackButtonListener {
            // Returns true only when the workspace has no worksheets; what the activity does with
            // the result is up to IBackButtonHandler.
            override fun onBackPressed(): Boolean {
                return workspace.worksheets.isEmpty()
            }

            override fun onBackLongPressed(): Boolean {
                return false
            }
        }).addTo(subscriptions)

        // Runs before the container is measured, so measured sizes can still be zero; this gives
        // the lateinit sizes values early, and onMeasured recomputes them with real numbers.
        updateDisplaySize()
        initializeViews()
    }

    /**
     * Leaves linking mode: the adapter returns the link changes made while linking, each entry is
     * written to WorkspaceManager, and the list is rebound only if there was at least one. The
     * zoom back starts before mode is reset.
     */
    private fun enterNormalMode() {
        val tabsToUpdate = adapter.enterNormalMode()
        if (tabsToUpdate.size > 0) {
            for (entry in tabsToUpdate) {
                WorkspaceManager.updateWorksheetSectionLinkSet(entry.key, entry.value)
            }
            adapter.notifyDataSetChanged()
        }
        zoomNormalFromLinking()
        mode = EditorMode.NORMAL
    }

    /**
     * Zooms from full-display scale down to normal and then offers the tab view onboarding.
     */
    override fun createEnterAnimator(): Animator {
        return zoomNormalFromFull().onAnimationEnd {
            showOnboarding()
        }
    }

    /**
     * Reverse zoom for leaving the screen; the empty end block adds no work.
     */
    override fun createExitAnimator(): Animator {
        return zoomFullFromNormal().onAnimationEnd { }
    }

    override fun initializeViewPosition(view: View, savedInstanceState: Bundle?) {
        // View initialization code is in onViewCreated
    }

    /**
     * Switches to the stored size for the new orientation, recolors the status bar, rebuilds the
     * layout and returns to the item that was snapped before.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Before the first measurement there are no sizes to switch between.
        if (!measured) {
            return
        }

        when(newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                currentDisplaySize = displaySizePortrait
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                currentDisplaySize = displaySizeLandscape
            }
        }

        // The status bar color changes only while the editor is shown; small displays in landscape
        // use their own color attribute.
        if (CommonLogosServices.getWorkspaceManager().isWorkspaceEditorVisible()) {
            var statusColorResId = R.attr.workspaceEditorStatusBarColor

            if (currentDisplaySize == displaySizeLandscape && ApplicationUtility.isSmallDisplay()) {
                statusColorResId = R.attr.workspaceEditorStatusBarColorPhoneLandscape
            }

            // Skipped when detached or when the activity is finishing or destroyed;
            // requireActivity would throw while detached.
            if (activity != null && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
                requireActivity().window?.statusBarColor = ContextUtility.obtainStyledColorAttribute(requireActivity(), statusColorResId)
            }
        }

        // Get the position to eventually scroll to post recreation
        var itemPositionToScrollTo = getCurrentAdapterIndex()

        // Reinflate the layout based on updated dimensions
        reinflateLayout()

        // Apply the proper scale and layout values
        layoutRecycler()

        // Set the recycler view adapter with the updated dimensions
        recycler.adapter = adapter

        // Scroll to previous view
        val offset = calculateItemXOffset()

        // A positive offset puts the remembered item centered: with an offset of 346.7 its
        // decorated start sits about 347 px from the recycler's left edge.
        layoutManager.scrollToPositionWithOffset(itemPositionToScrollTo, offset.roundToInt())

        hideUnusedButtons()
    }

    /**
     * Back and link buttons are shown only when at least one worksheet exists.
     */
    private fun hideUnusedButtons() {
        val worksheetCount = workspace.worksheets.size
        val visibility = if (worksheetCount == 0) View.GONE else View.VISIBLE
        backArrow.visibility = visibility
        linkWorksheetsButton.visibility = visibility
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Stores a default-constructed screen under the same "Screen" key that navigate reads.
        outState.putParcelable("Screen", WorkspaceEditorScreen())
    }

    /**
     * Subscriptions are dropped first so model changes no longer reach the adapter being closed;
     * click listeners are cleared before the views go away, and pending worksheets are cleared
     * last.
     */
    override fun onDestroyView() {
        subscriptions.unsubscribeAll()

        adapter.close()

        backArrow.setOnClickListener(null)
        bibleButton.setOnClickListener(null)
        linkWorksheetsButton.setOnClickListener(null)
        addWorksheetButton.setOnClickListener(null)
        workspaceLayoutsButton.setOnClickListener(null)

        super.onDestroyView()

        WorkspaceManager.clearPendingWorksheets()
    }

    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        // Drags start only in normal mode; in any other mode the request is ignored.
        if (mode == EditorMode.NORMAL) itemTouchHelper.startDrag(viewHolder)
    }

    /**
     * Looks up all views and builds a new layout manager, snap helper and touch helper; it runs on
     * creation and again after every reinflateLayout, so everything attached here is attached to
     * the fresh views each time.
     */
    private fun initializeViews() {
        recycler = requireView().findViewById(R.id.recyclerView)
        worksheetsLinked = requireView().findViewById(R.id.worksheetsLinked)
        linkingDescription = requireView().findViewById(R.id.linkingDescription)
        selectAll = requireView().findViewById(R.id.selectAll)
        deselectAll = requireView().findViewById(R.id.deselectAll)
        backArrow = requireView().findViewById(R.id.backArrow)
        linkWorksheetsButton = requireView().findViewById(R.id.link_worksheets)
        addWorksheetButton = requireView().findViewById(R.id.addWorksheetButton)
        workspaceLayoutsButton = requireView().findViewById(R.id.layoutsButton)
        modalPopup = requireView().findViewById(R.id.modalPopup)
        bibleButton = requireView().findViewById(R.id.preferredBibleButton)

        // Gives edge items the outer margin that lets them be centered; see ItemDecoration.
        recycler.addItemDecoration(ItemDecoration())
        recycler.itemAnimator = ScaleAppearAnimator()

        // Scrolls to an item as soon as the adapter reports it added.
        adapter.onItemAdded = { position ->
            recycler.smoothScrollToPosition(position)
        }

        recycler.adapter = adapter

        layoutManager = ScrollLayoutManager(requireContext())
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recycler.layoutManager = layoutManager

        snapHelper = LinearSnapHelper()
        // Snapping defines the current item used by getCurrentAdapterIndex, the add button and the
        // back arrow.
        snapHelper.attachToRecyclerView(recycler)

        // Moves the bottom guideline to bottomGuidePercent of the container height.
        container.run {
            val constraintSet = ConstraintSet()
            constraintSet.clone(this)
            constraintSet.setGuidelinePercent(R.id.bottomGuide, bottomGuidePercent)
            constraintSet.applyTo(this)
        }

        // Set custom view cache extension
        recycler.setViewCacheExtension(EmptyViewCacheExtension())

        // Set up item move and swipe logic
        val callback: ItemTouchHelper.Callback = ItemTouchHelperCallback(adapter)
        itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(recycler)

        backArrow.setOnClickListener {
            when (mode) {
                EditorMode.NORMAL -> {
                    // Layout is frozen before leaving so the list does not relayout while the
                    // workspace screen opens.
                    recycler.suppressLayout(true)

                    val itemAdapterPosition = getCurrentAdapterIndex()
                    // The snapped adapter position may map to no worksheet (NO_POSITION), in which
                    // case worksheet 0 is opened.
                    val itemPosition = adapter.getWorksheetIndexForAdapterIndex(itemAdapterPosition)
                    if (itemPosition != RecyclerView.NO_POSITION) {
                        goToSheetAtIndex(itemPosition)
                    }
                    else {
                        //If there's no worksheet for the current position go to the first item
                        goToSheetAtIndex(0)
                    }
                }
                EditorMode.LINKING -> enterNormalMode()
                else -> { /* ignore */ }
            }
        }

        // The same button toggles: normal mode enters linking, linking mode commits the links and
        // returns to normal.
        linkWorksheetsButton.setOnClickListener {
            when (mode) {
                EditorMode.NORMAL -> {
                    TrackerUtility.sendEvent("Tab Editor", "Link Tabs")
                    enterLinkingMode()
                }
                EditorMode.LINKING -> enterNormalMode()
                else -> { /* ignore */ }
            }
        }

        addWorksheetButton.setOnClickListener {
            TrackerUtility.sendEvent("Tab Editor", "Add New")
            // Adapter position of the snapped item, or null when no item snaps.
            val currentSnapPosition = snapHelper.findSnapView(layoutManager)?.let { recycler.getChildLayoutPosition(it)}

            // Snapping on the last adapter item appends after all worksheets; otherwise the
            // snapped position is the insert index, or -1 when nothing snaps. E.g. with
            // adapter.itemCount 4 and the snap at 3, the index is workspace.worksheets.size.
            val currentWorksheetPosition = if (currentSnapPosition != null && currentSnapPosition == adapter.itemCount - 1) {
                workspace.worksheets.size
            } else {
                currentSnapPosition ?: -1
            }

            addWorksheet(currentWorksheetPosition)
        }

        bibleButton.setOnClickListener {
            // With bibleButtonFirstClick false the button goes straight to navigateToWorksheet
            // with a command for the preferred resource id, which reuses a worksheet holding that
            // command or adds one after the selected index.
            if (!WorkspaceManager.bibleButtonFirstClick) {
                TrackerUtility.sendEvent("Main Nav", "Preferred Bible")

                val preferredBibleId = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext()).preferredBibleResourceId
                val preferredBibleLogos4Command = ResourcePanelUtility.createLogos4AppCommand(preferredBibleId, null, null).toString()
                navigateToWorksheet(preferredBibleLogos4Command)
            } else {
                TrackerUtility.sendEvent("Main Nav", "Set Preferred Bible")

                // Otherwise the preferred picker opens outside history with its result sent to
                // WorkspaceEditorResultHandler, onboarding is shown if allowed, and the flag is
                // cleared so later clicks take the direct path.
                ScreenNavigator.get(context)?.buildNavigation(PreferredBibleScreen())
                        ?.excludeFromHistory()
                        ?.forResult(WorkspaceEditorResultHandler(this))
                        ?.go()

                val productConfig = CommonLogosServices.getProductConfiguration()
                if (OnboardingDialogUtility.canShowOnboardingForFeature("BibleButton", productConfig)) {
                    val title = resources.getString(R.string.onboarding_bible_button_title)
                    val body = resources.getString(R.string.onboarding_bible_button_body)
                    OnboardingDialogUtility.showOnboardingDialog(
                            childFragmentManager,
                            "BibleButton",
                            R.drawable.workspace_control_read_icon_scaled,
                            title,
                            body)
                }
                WorkspaceManager.bibleButtonFirstClick = false
            }
        }

        workspaceLayoutsButton.setOnClickListener {
            openWorkspaceLayoutsModal()
        }

        // Link toggles apply to every item; they reach the model only when linking ends in
        // enterNormalMode.
        selectAll.setOnClickListener {
            adapter.linkAllItems()
        }

        deselectAll.setOnClickListener {
            adapter.unlinkAllItems()
        }
    }

    /**
     * Pending worksheets are cleared and the list rebound before navigating; an unknown id gives
     * index -1, which is passed on unchanged.
     */
    private fun goToWorksheet(worksheetId: String) {
        val worksheetIndex = workspace.worksheets.indexOfFirst { it.id == worksheetId }
        WorkspaceManager.clearPendingWorksheets()
        adapter.notifyDataSetChanged()
        goToSheetAtIndex(worksheetIndex)
    }

    /**
     * Rebuilds the view tree inside the same container so layout resources for the new
     * configuration are used; adapter, mode and subscriptions stay, while every view reference is
     * replaced by initializeViews.
     */
    private fun reinflateLayout() {
        val containerView = view as WorkspaceEditorView
        containerView.removeAllViews()
        LayoutInflater.from(context).inflate(R.layout.workspace_editor, containerView, true)
        initializeViews()
    }

    /**
     * Fills the linked-count label with the given number; it is not called from within this class.
     */
    fun updateWorksheetsLinkedCount(worksheetsLinkedCount: Int) {
        worksheetsLinked.text = resources.getString(R.string.workspace_editor_worksheets_linked, worksheetsLinkedCount)
    }

    /**
     * Returns false and does nothing while linking, so reordering cannot start over the linking
     * zoom; otherwise starts the matching zoom and returns true, also for a requested mode it
     * ignores.
     */
    fun reorderingZoom(newMode: EditorMode): Boolean {
        if (mode == EditorMode.LINKING) {
            return false
        }

        when (newMode) {
            EditorMode.NORMAL -> enterNormalModeFromReordering()
            EditorMode.REORDERING -> enterReorderingMode()
            else -> { /* ignore */ }
        }

        return true
    }

    /**
     * Measures the current orientation directly and derives the other by swapping axes and moving
     * the status bar height: portrait 1080×1794 with a 63 px status bar gives landscape (1794 +
     * 63, 1080 − 63) = (1857, 1017). Any other orientation value leaves all three sizes unchanged.
     */
    private fun updateDisplaySize() {
        container.measuredWidth.let { screenWidth ->
            container.measuredHeight.let { screenHeight ->

                when (requireActivity().resources.configuration.orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> {
                        displaySizePortrait = Point(screenWidth, screenHeight)
                        displaySizeLandscape = Point(displaySizePortrait.y + statusBarHeight, screenWidth - statusBarHeight)
                        currentDisplaySize = displaySizePortrait
                    }
                    Configuration.ORIENTATION_LANDSCAPE -> {
                        displaySizeLandscape = Point(screenWidth, screenHeight)
                        displaySizePortrait = Point(displaySizeLandscape.y + statusBarHeight, screenWidth - statusBarHeight)
                        currentDisplaySize = displaySizeLandscape
                    }
                }
            }
        }
    }

    /**
     * Opens the worksheet picker and adds its result at index as a settings string; results of any
     * other type are ignored.
     */
    private fun addWorksheet(index: Int) {
        val screen = WorksheetPickerScreen(WorksheetPickerScreen.Tab.LIBRARY)
        ScreenNavigator.get(context)?.buildNavigation(screen)
                ?.forResult { result: Any ->
                    ScreenNavigator.get(context)?.goBack()

                    val settings = when (result) {
                        is String -> result
                        is ParametersDictionary -> result.toString()
                        is AppCommand -> result.save().toString()
                        else -> null
                    }

                    settings?.let {
                        // Posting defers the add to the view's message queue; if the view is
                        // already gone, view is null and nothing is added.
                        view?.post { WorkspaceManager.addWorksheet(index, it, true) }
                    }
                }
                ?.go()
    }

    private fun enterNormalModeFromReordering() {
        zoomNormalFromReordering()
        adapter.enterNormalModeFromReordering()
    }

    /**
     * mode is set right after the zoom starts, and the adapter switches its items afterwards.
     */
    private fun enterLinkingMode() {
        zoomLinking()
        mode = EditorMode.LINKING
        adapter.enterLinkingMode()
    }

    private fun enterReorderingMode() {
        zoomReordering()
        adapter.enterReorderingMode()
    }

    /**
     * Shrinks the recycler to the linking scale about its center and shifts it down by half the
     * height lost: 1123 px × 0.786 ≈ 883, so it moves (1123 − 883) / 2 = 120 px, while the linking
     * controls fade in and the normal buttons fade out.
     */
    private fun zoomLinking() {
        // Layout stays suppressed for the whole animation; the listener releases it at the end.
        recycler.suppressLayout(true)

        val finalTranslationY = recycler.translationY +
                (recycler.measuredHeight - recycler.measuredHeight * linkingToNormalRecyclerScale) / 2

        AnimatorSet().apply {
            play(ObjectAnimator.ofFloat(recycler, View.TRANSLATION_Y, recycler.translationY, finalTranslationY)).run {
                with(ObjectAnimator.ofFloat(recycler, View.SCALE_Y, 1f, linkingToNormalRecyclerScale))
                with(ObjectAnimator.ofFloat(recycler, View.SCALE_X, 1f, linkingToNormalRecyclerScale))
                with(ObjectAnimator.ofFloat(worksheetsLinked, View.ALPHA, 0f, 1f))
                with(ObjectAnimator.ofFloat(linkingDescription, View.ALPHA, 0f, 1f))
                with(ObjectAnimator.ofFloat(selectAll, View.ALPHA, 0f, 1f))
                with(ObjectAnimator.ofFloat(deselectAll, View.ALPHA, 0f, 1f))
                with(ObjectAnimator.ofFloat(linkWorksheetsButton, View.ALPHA, 1f, 0f))
                with(ObjectAnimator.ofFloat(addWorksheetButton, View.ALPHA, 1f, 0f))
                with(ObjectAnimator.ofFloat(workspaceLayoutsButton, View.ALPHA, 1f, 0f))
                with(ObjectAnimator.ofFloat(bibleButton, View.ALPHA, 1f, 0f))
            }

            // Linking controls become visible at the start so their fade-in shows; normal buttons
            // go GONE only after fading out, and the container is disabled in between.
            addListener(object: AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    worksheetsLinked.visibility = View.VISIBLE
                    linkingDescription.visibility = View.VISIBLE
                    selectAll.visibility = View.VISIBLE
                    deselectAll.visibility = View.VISIBLE
                    container.isEnabled = false
                    recycler.suppressLayout(true)
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    linkWorksheetsButton.visibility = View.GONE
                    addWorksheetButton.visibility = View.GONE
                    workspaceLayoutsButton.visibility = View.GONE
                    bibleButton.visibility = View.GONE
                    container.isEnabled = true
                    recycler.suppressLayout(false)
                }
            })

            duration = zoomDuration
            interpolator = PathInterpolatorCompatUtility.createElegantArrive()
            start()
        }
    }

    /**
     * Same shrink as linking but without a vertical shift or new controls; the first and last item
     * views, null when not laid out, go to ZoomReorderingAnimatorListener.
     */
    private fun zoomReordering() {
        val firstViewHolder = recycler.findViewHolderForAdapterPosition(0)
        val firstView = firstViewHolder?.itemView

        val lastViewHolder = recycler.findViewHolderForAdapterPosition(adapter.itemCount - 1)
        val lastView = lastViewHolder?.itemView

        AnimatorSet().apply {
            play(ObjectAnimator.ofFloat(recycler, View.SCALE_Y, 1f, reorderingToNormalRecyclerScale))
                    .run {
                        with(ObjectAnimator.ofFloat(recycler, View.SCALE_X, 1f, reorderingToNormalRecyclerScale))
                        with(ObjectAnimator.ofFloat(linkWorksheetsButton, View.ALPHA, 1f, 0f))
                        with(ObjectAnimator.ofFloat(addWorksheetButton, View.ALPHA, 1f, 0f))
                        with(ObjectAnimator.ofFloat(workspaceLayoutsButton, View.ALPHA, 1f, 0f))
                        with(ObjectAnimator.ofFloat(bibleButton, View.ALPHA, 1f, 0f))
                    }

            addListener(ZoomReorderingAnimatorListener(firstView, lastView, this@WorkspaceEditorFragment))

            duration = zoomDuration
            interpolator = PathInterpolatorCompatUtility.createElegantArrive()
            start()
        }
    }

    /**
     * Starts at about 1.709 so an item fills the display width and shrinks to normal over 485 ms;
     * the container is shown and input disabled at the start and re-enabled at the end. Returned
     * unstarted for the caller to run.
     */
    private fun zoomNormalFromFull(): Animator {
        return AnimatorSet().apply {
            play(ObjectAnimator.ofFloat(recycler, View.SCALE_X, fullToNormalRecyclerScale, 1f)).run {
                with(ObjectAnimator.ofFloat(recycler, View.SCALE_Y, fullToNormalRecyclerScale, 1f))
            }

            duration = 485L
            interpolator = PathInterpolatorCompatUtility.createElegantArrive()

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animator: Animator) {
                    container.isEnabled = false
                    recycler.isEnabled = false
                    container.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animator: Animator) {
                    container.isEnabled = true
                    recycler.isEnabled = true
                }
            })
        }
    }

    /**
     * Reverse of the enter zoom, ending with the container INVISIBLE; also returned unstarted.
     */
    private fun zoomFullFromNormal(): Animator {
        return AnimatorSet().apply {
            play(ObjectAnimator.ofFloat(recycler, View.SCALE_X, 1f, fullToNormalRecyclerScale)).run {
                with(ObjectAnimator.ofFloat(recycler, View.SCALE_Y, 1f, fullToNormalRecyclerScale))
            }

            duration = 485L
            interpolator = PathInterpolatorCompatUtility.createElegantArrive()

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animator: Animator) {
                    container.isEnabled = false
                    recycler.suppressLayout(true)
                }

                override fun onAnimationEnd(animator: Animator) {
                    container.isEnabled = true
                    recycler.suppressLayout(false)
                    container.visibility = View.INVISIBLE
                }
            })
        }
    }

    /**
     * Grows back from the reordering scale, fades the normal buttons and the first and last items
     * in, and fades the linking views out; the item views are passed to
     * ZoomNormalAnimatorListener.
     */
    private fun zoomNormalFromReordering() {
        val firstViewHolder = recycler.findViewHolderForAdapterPosition(0)
        val firstView = firstViewHolder?.itemView

        val lastViewHolder = recycler.findViewHolderForAdapterPosition(adapter.itemCount - 1)
        val lastView = lastViewHolder?.itemView

        AnimatorSet().apply {
            play(ObjectAnimator.ofFloat(recycler, View.SCALE_X, reorderingToNormalRecyclerScale, 1f))
                    .run {
                        with(ObjectAnimator.ofFloat(recycler, View.SCALE_Y, reorderingToNormalRecyclerScale, 1f))
                        with(ObjectAnimator.ofFloat(worksheetsLinked, View.ALPHA, 1f, 0f))
                        with(ObjectAnimator.ofFloat(linkingDescription, View.ALPHA, 1f, 0f))
                        with(ObjectAnimator.ofFloat(selectAll, View.ALPHA, 1f, 0f))
                        with(ObjectAnimator.ofFloat(deselectAll, View.ALPHA, 1f, 0f))
                        with(ObjectAnimator.ofFloat(linkWorksheetsButton, View.ALPHA, 0f, 1f))
                        with(ObjectAnimator.ofFloat(addWorksheetButton, View.ALPHA, 0f, 1f))
                        with(ObjectAnimator.ofFloat(workspaceLayoutsButton, View.ALPHA, 0f, 1f))
                        with(ObjectAnimator.ofFloat(bibleButton, View.ALPHA, 0f, 1f))

                        firstView?.let {
                            with(ObjectAnimator.ofFloat(it, View.ALPHA, 0f, 1f))
                        }
                        lastView?.let {
                            with(ObjectAnimator.ofFloat(it, View.ALPHA, 0f, 1f))
                        }
                    }

            duration = zoomDuration
            interpolator = PathInterpolatorCompatUtility.createElegantArrive()
            addListener(ZoomNormalAnimatorListener(firstView, lastView, this@WorkspaceEditorFragment))

            start()
        }
    }

    /**
     * Reverse of zoomLinking: the recycler grows back and moves up by the same half-height, e.g.
     * 120 px, so entering and leaving linking returns it to its earlier translation.
     */
    private fun zoomNormalFromLinking() {
        recycler.suppressLayout(true)

        val firstViewHolder = recycler.findViewHolderForAdapterPosition(0)
        val firstView = firstViewHolder?.itemView

        val lastViewHolder = recycler.findViewHolderForAdapterPosition(adapter.itemCount - 1)
        val lastView = lastViewHolder?.itemView

        val finalTranslationY = recycler.translationY -
                (recycler.measuredHeight - recycler.measuredHeight * linkingToNormalRecyclerScale) / 2

        AnimatorSet().apply {
            play(ObjectAnimator.ofFloat(recycler, View.TRANSLATION_Y, recycler.translationY, finalTranslationY)).run {
                with(ObjectAnimator.ofFloat(recycler, View.SCALE_X, linkingToNormalRecyclerScale, 1f))
                with(ObjectAnimator.ofFloat(recycler, View.SCALE_Y, linkingToNormalRecyclerScale, 1f))
                with(ObjectAnimator.ofFloat(worksheetsLinked, View.ALPHA, 1f, 0f))
                with(ObjectAnimator.ofFloat(linkingDescription, View.ALPHA, 1f, 0f))
                with(ObjectAnimator.ofFloat(selectAll, View.ALPHA, 1f, 0f))
                with(ObjectAnimator.ofFloat(deselectAll, View.ALPHA, 1f, 0f))
                with(ObjectAnimator.ofFloat(linkWorksheetsButton, View.ALPHA, 0f, 1f))
                with(ObjectAnimator.ofFloat(addWorksheetButton, View.ALPHA, 0f, 1f))
                with(ObjectAnimator.ofFloat(workspaceLayoutsButton, View.ALPHA, 0f, 1f))
                with(ObjectAnimator.ofFloat(bibleButton, View.ALPHA, 0f, 1f))

                firstView?.let {
                    with(ObjectAnimator.ofFloat(it, View.ALPHA, 0f, 1f))
                }
                lastView?.let {
                    with(ObjectAnimator.ofFloat(it, View.ALPHA, 0f, 1f))
                }
            }

            addListener(object: AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    super.onAnimationStart(animation)
                    // Everything that fades in is made visible at the start; the linking views are
                    // hidden only at the end, after their fade-out.
                    linkWorksheetsButton.visibility = View.VISIBLE
                    addWorksheetButton.visibility = View.VISIBLE
                    workspaceLayoutsButton.visibility = View.VISIBLE
                    bibleButton.visibility = View.VISIBLE
                    firstView?.visibility = View.VISIBLE
                    lastView?.visibility = View.VISIBLE
                    container.isEnabled = false
                    recycler.suppressLayout(true)
                }

                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    worksheetsLinked.visibility = View.GONE
                    linkingDescription.visibility = View.GONE
                    selectAll.visibility = View.GONE
                    deselectAll.visibility = View.GONE
                    container.isEnabled = true
                    recycler.suppressLayout(false)
                }
            })

            duration = zoomDuration
            interpolator = PathInterpolatorCompatUtility.createElegantArrive()
            start()
        }
    }

    /**
     * Plays the popup fragment's exit animator with a trivial 0→1 animator, then removes the
     * fragment and hides the popup container. The fragment in modalPopup must be a
     * WorkspaceAnimationFragment; the cast throws otherwise, also when none is present.
     */
    override fun closeModal() {
        val popupFragment = childFragmentManager.findFragmentById(R.id.modalPopup) as WorkspaceAnimationFragment

        val animatorSet = AnimatorSet().apply {
            play(ValueAnimator.ofInt(0, 1)).run {
                with(popupFragment.createExitAnimator())
            }
        }
        animatorSet.start()
        animatorSet.onAnimationEnd {
            childFragmentManager.beginTransaction().run {
                remove(popupFragment)
                commit()
            }
            modalPopup.visibility = View.GONE
        }
    }

    /**
     * Gives each item itemInnerMargin on both sides, but the first item's left and the last item's
     * right take calcItemOuterMargin so they can sit centered: with a 1373.5 px recycler and 632
     * px items the outer margin is 370, putting the first item's center at 370 + 316 = 686, the
     * recycler's middle.
     */
    inner class ItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)

            var leftSpace = itemInnerMargin
            var rightSpace = itemInnerMargin

            // Add left outer margin if this is the first item
            val position = parent.getChildAdapterPosition(view)

            // Position 0 is checked first, so a lone item gets the outer margin only on its left.
            if (position == 0) {
                leftSpace = calcItemOuterMargin()
            } else {
                parent.adapter?.let {
                    if (position == it.itemCount -1 ) {
                        rightSpace = calcItemOuterMargin()
                    }
                }
            }

            // Top and bottom keep the values set by super.
            outRect.set(leftSpace, outRect.top, rightSpace, outRect.bottom)
        }
    }

    /**
     * Example for a 1080×1920 portrait size: the recycler is 1373.5 wide, so it shifts left by
     * 146.7 to stay centered; height is 1920 × 0.585 = 1123.2 with a top offset of (1920 − 1123.2)
     * / 2 = 398.4, plus 120 in linking mode (half of 1123.2 − 883.2). Items become 632 × 1123.
     * Translation is used, so sibling views keep their places.
     */
    private fun layoutRecycler() {
        var leftMargin = 0f

        // If recycler width is different than screen width, center the recycler by adjusting with margin
        // recyclerWidth > screenWidth, in which case leftMargin will be negative
        calcRecyclerWidth().let {
            val rightMargin = abs((it - currentDisplaySize.x) / 2F)
            leftMargin -= rightMargin
        }

        val recyclerHeight = currentDisplaySize.y * normalRecyclerScale

        var topMargin = abs(recyclerHeight - currentDisplaySize.y) / 2

        if (mode == EditorMode.LINKING) {
            topMargin += (recyclerHeight - recyclerHeight * linkingToNormalRecyclerScale) / 2
        }

        recycler.run {
            translationY = topMargin
            translationX = leftMargin
            layoutParams.height = recyclerHeight.roundToInt()
            layoutParams.width = calcRecyclerWidth().roundToInt()
        }

        adapter.run {
            itemWidth = (currentDisplaySize.x * normalRecyclerScale).roundToInt()
            itemHeight = (currentDisplaySize.y * normalRecyclerScale).roundToInt()
        }
    }

    /**
     * Space left on each side of one centered normal item inside the recycler, e.g. (1373.5 −
     * 631.8) / 2 = 370.
     */
    private fun calcItemOuterMargin(): Int {
        return ((calcRecyclerWidth() - currentDisplaySize.x * normalRecyclerScale) / 2).toInt()
    }

    /**
     * Adapter position of the snapped item; 0 when nothing snaps or the view has no layout
     * position (NO_POSITION).
     */
    private fun getCurrentAdapterIndex(): Int {
        val visibleAdapterItemPosition = snapHelper.findSnapView(layoutManager)?.let { recycler.getChildLayoutPosition(it) } ?: 0
        return if (visibleAdapterItemPosition != RecyclerView.NO_POSITION) visibleAdapterItemPosition else 0
    }

    /**
     * Selection is stored in WorkspaceManager first, then the workspace screen is opened.
     */
    private fun goToSheetAtIndex(index: Int) {
        WorkspaceManager.setSelectedWorksheet(index)
        val screen = WorkspaceScreen()
        ScreenNavigator.get(context)?.buildNavigation(screen)?.go()
    }

    private fun setSelectedWorksheet(index: Int) {
        // Suppressed between a removal request and its onRemoved callback.
        if (!isScrollOnSelectedEnabled) {
            return
        }

        val adapterIndex = adapter.getAdapterIndexForWorksheetIndex(index)
        val offset = calculateItemXOffset()

        val animationState = animationControl.animationState
        // In the scroll-driven states the list animates to the worksheet and, once scrolling
        // settles, opens it after 300 ms; other states only jump to it.
        if (animationState == AnimationState.FROM_WORKSPACE_SCROLL || animationState == AnimationState.FROM_EDITOR_SCROLL) {
            // Lets the delayed navigation be posted only for the first idle state this listener
            // sees.
            var isScrolling = true
            recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (recycler.scrollState == RecyclerView.SCROLL_STATE_IDLE && isScrolling) {
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed({
                            goToSheetAtIndex(index)
                        }, 300L)
                        isScrolling = false
                    }
                }
            })

            // Scroll left or right depending on where the to position is in relation to the first visible position
            var scrollDestination = offset.toInt()
            // The sign picks the side the item comes from: with offset 346 and a target to the
            // right of the first visible item, 346 becomes −346.
            if (layoutManager.findFirstVisibleItemPosition() < adapterIndex) {
                scrollDestination = -scrollDestination
            }

            layoutManager.smoothScrollToPositionWithOffset(adapterIndex, scrollDestination)
        } else {
            layoutManager.scrollToPositionWithOffset(adapterIndex, offset.roundToInt())
        }
    }

    /**
     * Display width divided by the linking ratio, e.g. 1080 / 0.786 ≈ 1373.5, so at the linking
     * scale the recycler is exactly display-wide (1373.5 × 0.786 = 1080).
     */
    private fun calcRecyclerWidth(): Float {
        return currentDisplaySize.x * (1 / linkingToNormalRecyclerScale)
    }

    /**
     * Start offset that centers one decorated item, e.g. (1373.5 − (632 + 48)) / 2 ≈ 346.7; it
     * reads adapter.itemWidth, which layoutRecycler sets.
     */
    private fun calculateItemXOffset(): Float {
        val recyclerWidth = calcRecyclerWidth()
        val totalItemWidth = adapter.itemWidth + itemInnerMargin * 2

        return (recyclerWidth - totalItemWidth) / 2f
    }

    /**
     * workspace is a cached reference and must be refreshed when WorkspaceManager switches
     * workspaces.
     */
    private fun updateCurrentWorkspace() {
        workspace = WorkspaceManager.currentWorkspace
    }

    /**
     * Creates the layouts fragment and an animator set anchored on a trivial animator, with input
     * and layout suspended while it runs; the fragment receives an OpenLayoutsModalAction through
     * onVisible, and the popup container is shown before the fragment is added to it.
     */
    private fun openWorkspaceLayoutsModal() {
        val title = getString(R.string.workspace_layouts_title)
        val fragment = WorkspaceLayoutsFragment.newInstance(title)

        val animatorSet = AnimatorSet()
        // The builder anchored on this animator is handed to OpenLayoutsModalAction so that
        // the zoom can be attached to the same set.
        val builder = animatorSet.play(ValueAnimator.ofInt(0, 1))

        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                container.isEnabled = false
                recycler.suppressLayout(true)
            }

            override fun onAnimationEnd(animation: Animator) {
                container.isEnabled = true
                recycler.suppressLayout(false)
            }
        })

        val zoomListener = OpenLayoutsModalAction(fragment, builder, animatorSet)

        fragment.onVisible(zoomListener)

        modalPopup.visibility = View.VISIBLE

        childFragmentManager.beginTransaction().run {
            add(R.id.modalPopup, fragment)
            commit()
        }
    }

    /**
     * Waits AnimationDuration.newWorksheetDelay() on the main looper before opening the worksheet
     * at index.
     */
    private fun zoomIntoWorksheetAfterAnimation(index: Int) {
        val delay: Long = AnimationDuration.newWorksheetDelay()
        Handler(Looper.getMainLooper()).postDelayed(
                { goToSheetAtIndex(index) },
                delay)
    }

    /**
     * Selects the worksheet holding command, or adds one, then scrolls to it or opens it directly
     * if it is already the snapped item.
     */
    internal fun navigateToWorksheet(command: String) {
        var destinationWorksheetIndex = WorkspaceManager.getWorksheetIndex(command)

        val oldAnimationState = animationControl.animationState

        // Forces the scroll-driven branch of setSelectedWorksheet; the previous state is restored
        // at the end, after the scroll has only been started.
        animationControl.animationState = AnimationState.FROM_EDITOR_SCROLL

        // -1 means no worksheet has this command: one is added right after the selected worksheet,
        // e.g. selected index 2 inserts at 3.
        if (destinationWorksheetIndex == -1) {
            destinationWorksheetIndex = workspace.selectedIndex + 1
            WorkspaceManager.addWorksheet(destinationWorksheetIndex, command)
        } else {
            WorkspaceManager.setSelectedWorksheet(destinationWorksheetIndex)
        }

        // If worksheet is already selected, only update its content, don't animate the scroll
        if (destinationWorksheetIndex != adapter.getWorksheetIndexForAdapterIndex(getCurrentAdapterIndex())) {
            setSelectedWorksheet(destinationWorksheetIndex)
        } else {
            goToSheetAtIndex(destinationWorksheetIndex)
        }

        animationControl.animationState = oldAnimationState
    }

    /**
     * Shows the tab view onboarding dialog through the child fragment manager, only when allowed
     * for this feature and product configuration.
     */
    private fun showOnboarding() {
        val productConfig = CommonLogosServices.getProductConfiguration()
        if (OnboardingDialogUtility.canShowOnboardingForFeature("TabView", productConfig)) {
            val title = resources.getString(R.string.onboarding_tab_view_title)
            val body = resources.getString(R.string.onboarding_tab_view_body)
            OnboardingDialogUtility.showOnboardingDialog(
                    childFragmentManager,
                    "TabView",
                    R.drawable.workspace_control_workspace_editor_icon_scaled,
                    title,
                    body)
        }
    }
}
