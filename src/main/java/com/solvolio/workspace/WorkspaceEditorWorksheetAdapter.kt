/*
 * Shows a workspace editor's worksheets in a RecyclerView, with an add-worksheet cell before and
 * after them, and lets the user open, split, remove, reorder and link their sections. The
 * worksheets sit in items between two null placeholders, so adapter positions are worksheet
 * indexes plus one. Removals, moves, clicks and add requests are reported through the
 * function-type callbacks, while pending worksheets and sections are added through
 * WorkspaceManager directly. Holders are bound when attached to the window and tracked in
 * attachedHolders, so the mode methods can restyle and animate every visible cell at once. Linking
 * mode edits only pendingLinkSetState, and enterNormalMode returns the changed section link sets
 * for the caller to apply.
 */
package com.solvolio.workspace

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.solvolio.architecture.Subscription
import com.solvolio.architecture.unsubscribeAll
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.CoverImageView
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.PaneLinkOptions
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.databinding.WorkspaceEditorWorksheetBinding
import com.solvolio.commonlogos.reading.GuidePanelArguments
import com.solvolio.digitallibrary.DownloadState
import com.solvolio.digitallibrary.JavaResourceInfoUtility
import com.solvolio.digitallibrary.NonResourceInfoUtility
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.navigation.AnimationDuration
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.model.Worksheet
import com.solvolio.workspace.model.WorksheetSection
import com.solvolio.workspace.model.WorkspaceManager
import java.util.EnumSet
import java.util.SortedMap

/**
 * Implements ItemTouchHelperAdapter, so drag gestures arrive through onItemMove and onItemDismiss.
 * When screenNavigator is null, the section picker never opens.
 */
class WorkspaceEditorWorksheetAdapter(fragment: WorkspaceEditorFragment, internal val screenNavigator: ScreenNavigator?) : RecyclerView.Adapter<WorkspaceEditorWorksheetAdapter.BaseViewHolder>(), ItemTouchHelperAdapter {
    /**
     * Nullable so close() can drop it. Handlers that read it with !! fail once close() has run,
     * while updateWorksheetsLinkedCount then does nothing.
     */
    private var fragment: WorkspaceEditorFragment? = fragment
    /**
     * Worksheets wrapped by one null placeholder at each end, so adapter index = worksheet index +
     * 1. With three worksheets the size is 5, and positions 0 and 4 hold add buttons.
     */
    private val items: MutableList<Worksheet?> = ArrayList()
    /**
     * Set true by a section long-press and reset to false by any touch on a section.
     */
    var isLongPressed = false
    var onSectionClicked: (String, String) -> Unit = { _, _ -> }
    var onItemAdded: (Int) -> Unit = {}
    var onItemRemoved: (String) -> Unit = {}
    var onPositionRemoved: (Int) -> Unit = {}
    var onSectionRemoved: (String, Int) -> Unit = { _, _ -> }
    var onItemsChangedPosition: (Int, Int) -> Unit = { _, _ -> }
    var onItemReleased: (Int, Int) -> Unit = { _, _ -> }
    var onAddItemToBeginning: () -> Unit = {}
    var onAddItemToEnd: () -> Unit = {}
    /**
     * The only link set this editor assigns; a section counts as linked when its link set equals
     * this value.
     */
    private val currentLinkSet = "link-set-A"
    /**
     * Holders whose views are currently attached, in attach order. Mode changes and bulk relinking
     * loop over these instead of going through onBindViewHolder.
     */
    private val attachedHolders: MutableSet<BaseViewHolder> = LinkedHashSet()
    /**
     * Maps section id to the link set being edited in linking mode, with null meaning unlinked. It
     * is seeded from the model by enterLinkingMode and emptied by enterNormalMode.
     */
    private var pendingLinkSetState: SortedMap<String, String?> = HashMap<String, String?>().toSortedMap()
    /**
     * Adapter-wide flag: while true, covers load with setResourceAsync. The first section removal
     * sets it false, and it is never set back, so later binds use setResource.
     */
    private var firstRun = true

    /**
     * Applied to each new item view in onCreateViewHolder, so these must be set before holders are
     * created; existing holders keep their earlier size.
     */
    var itemWidth = 0
    var itemHeight = 0
    /**
     * Changed only by the adapter and its inner holders: a long-press moves to REORDERING, and
     * enterLinkingMode moves to LINKING.
     */
    var mode = EditorMode.NORMAL
        private set

    /**
     * Length of the worksheet holders' mode-switch animations; the add-button fades set no
     * duration.
     */
    private val animationDurationMillis: Long = 250

    fun enterLinkingMode() {
        mode = EditorMode.LINKING
        // The pending map starts as a copy of each section's committed link set, so the first
        // linked count matches the model. If a section id repeats, the last one wins.
        val originalSectionLinkSets = items.filterNotNull().flatMap { it.sections }.associate { it.id to it.linkSet }
        pendingLinkSetState = originalSectionLinkSets.toSortedMap()
        updateWorksheetsLinkedCount()
        attachedHolders.forEach { it.enterLinkingMode() }
    }

    /**
     * Only fades the add buttons out. The mode itself is set to REORDERING by the section
     * long-press handler, and worksheet holders do nothing here.
     */
    fun enterReorderingMode() {
        attachedHolders.forEach { it.enterReorderingMode() }
    }

    /**
     * Returns only the sections whose pending link set differs from the committed one. Example:
     * committed {a: link-set-A, b: null} with pending {a: link-set-A, b: link-set-A} gives {b:
     * link-set-A}; unlinking a as well would add {a: null}.
     */
    fun enterNormalMode(): SortedMap<String, String?> {
        mode = EditorMode.NORMAL
        attachedHolders.forEach { it.enterNormalMode() }
        val originalSectionLinkSets = items.filterNotNull().flatMap { it.sections }.associate { it.id to it.linkSet }.toSortedMap()
        val newPendingLinkSets = mutableMapOf<String, String?>()
        pendingLinkSetState.forEach { (sectionId, newLinkSet) ->
            if (originalSectionLinkSets[sectionId] != newLinkSet) {
                newPendingLinkSets[sectionId] = newLinkSet
            }
        }
        // After this clear, updateWorksheetsLinkedCount reports 0 until linking mode is entered
        // again, so the returned map is the only record of the edits.
        pendingLinkSetState.clear()
        return newPendingLinkSets.toSortedMap()
    }

    fun enterNormalModeFromReordering() {
        attachedHolders.forEach { it.enterNormalModeFromReordering() }
    }

    /**
     * Marks every linkable section of every worksheet as linked in the pending map, skipping the
     * null placeholders. It then refreshes the count and rebinds the attached holders so their
     * toggle badges follow the map.
     */
    fun linkAllItems() {
        items.forEach { item ->
            item?.sections?.let {
                it.forEach { section ->
                    if (isLinkable(section)) {
                        pendingLinkSetState[section.id] = currentLinkSet
                    }
                }
            }
        }
        updateWorksheetsLinkedCount()
        // bind is called directly because onBindViewHolder does nothing.
        attachedHolders.forEach { it.bind(it.adapterPosition) }
    }

    /**
     * Unlike linkAllItems, clears every section regardless of isLinkable. It stores null entries
     * rather than removing keys, so enterNormalMode still compares them against the committed
     * values.
     */
    fun unlinkAllItems() {
        items.forEach { item ->
            item?.sections?.let {
                it.forEach { section ->
                    pendingLinkSetState[section.id] = null
                }
            }
        }
        updateWorksheetsLinkedCount()
        attachedHolders.forEach { it.bind(it.adapterPosition) }
    }

    fun updateWorksheetsLinkedCount() {
        // Counts the pending entries equal to currentLinkSet. Outside linking mode the map is
        // empty, so the count is 0.
        fragment?.updateWorksheetsLinkedCount(pendingLinkSetState.values.count { it == currentLinkSet })
    }

    /**
     * Replaces the list and wraps it in the two placeholders. With an empty list, items has size
     * 2, which getItemCount shows as a single add button.
     */
    fun setItems(worksheets: List<Worksheet>) {
        this.items.clear()
        this.items.add(null)
        this.items.addAll(worksheets)
        this.items.add(null)
        notifyDataSetChanged()
    }

    fun addWorksheet(worksheetIndex: Int, worksheet: Worksheet) {
        // Shifts worksheetIndex past the leading placeholder.
        val adapterIndex = worksheetIndex + 1
        items.add(adapterIndex, worksheet)
        notifyItemInserted(adapterIndex)
        onItemAdded(adapterIndex)

        // When items holds at most 4 entries (two worksheets or fewer after the insert), a full
        // refresh is also posted on the main looper after the new-worksheet delay.
        if (items.size <= 4) {
            Handler(Looper.getMainLooper()).postDelayed({notifyDataSetChanged()}, AnimationDuration.newWorksheetDelay())
        }
    }

    /**
     * Removes by worksheet index, animates the removal, then always posts a full refresh after the
     * remove delay. worksheetIndex must be within the worksheet range.
     */
    fun removeItem(worksheetIndex: Int) {
        val adapterIndex = getAdapterIndexForWorksheetIndex(worksheetIndex)
        items.removeAt(adapterIndex)
        notifyItemRemoved(adapterIndex)
        Handler(Looper.getMainLooper()).postDelayed({notifyDataSetChanged()}, AnimationDuration.removeWorksheetDelay())
    }

    /**
     * Maps the placeholder positions to -1. Example with three worksheets (size 5): 0 and 4 give
     * -1, and 2 gives 1.
     */
    fun getWorksheetIndexForAdapterIndex(adapterIndex: Int): Int {
        if (adapterIndex == 0 || adapterIndex == items.size - 1) {
            return -1
        } else {
            return adapterIndex - 1
        }
    }

    /**
     * Rebinds only the attached holders at that position. A position with no attached view is left
     * alone and picks up changes when it next attaches.
     */
    fun bindUpdate(adapterIndex: Int) {
        attachedHolders.filter { it.adapterPosition == adapterIndex }.forEach { it.bind(it.adapterPosition) }
    }

    /**
     * The first and last positions are add buttons. When getItemCount reports 1, position 0 is
     * both first and last, so it is an add button.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0, itemCount - 1 -> ViewType.ADD_BUTTON
            else -> ViewType.WORKSHEET
        }.ordinal
    }

    /**
     * Every view type inflates the same layout, and the holder class decides which parts show.
     * getItemViewType returns only these two ordinals, so it never leads to the null branch.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val binding = WorkspaceEditorWorksheetBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        val layoutParams = binding.root.layoutParams
        layoutParams.width = itemWidth
        layoutParams.height = itemHeight
        binding.root.layoutParams = layoutParams

        val viewHolder: BaseViewHolder? = when (viewType) {
            ViewType.WORKSHEET.ordinal -> WorksheetViewHolder(binding)
            ViewType.ADD_BUTTON.ordinal -> AddViewHolder(binding)
            else -> null
        }

        return viewHolder!!
    }

    /**
     * Binding happens in onViewAttachedToWindow, using the holder's adapterPosition at attach
     * time. Attached views are refreshed by calling bind directly, as bindUpdate, linkAllItems and
     * unlinkAllItems do.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Binds before registering the holder, which then receives later mode changes.
        holder.bind(holder.adapterPosition)
        attachedHolders.add(holder)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // For worksheet holders, unbind releases snapshot subscriptions and Glide requests before
        // the holder stops receiving mode changes.
        holder.unbind()
        attachedHolders.remove(holder)
    }

    /**
     * An empty list gives 1: only the leading add button shows, instead of two add buttons side by
     * side. Otherwise each placeholder and each worksheet takes one position.
     */
    override fun getItemCount() = if (items.size == 2) 1 else items.size

    override fun onItemDismiss(position: Int) {
        // Passes the adapter position unchanged, so the value counts the leading placeholder.
        onPositionRemoved(position)
    }

    /**
     * Moves that land on a placeholder slot are ignored, so the add buttons never shift, and the
     * result is always true. Example with size 5: only targets 1 to 3 are reported. The model is
     * not changed here; the move is only reported through onItemsChangedPosition.
     */
    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        if (toPosition > 0 && toPosition < (items.size - 1)) {
            onItemsChangedPosition(fromPosition, toPosition)
            notifyItemMoved(fromPosition, toPosition)
        }

        return true
    }

    fun onWorksheetReleased(fromPosition: Int, toPosition: Int) {
        if (fromPosition != toPosition) {
            // Clamps a drop onto a placeholder to the nearest worksheet slot. Example with size 5:
            // a drop at 0 becomes 1, and a drop at 4 becomes 3. If clamping lands back on
            // fromPosition, no release is reported.
            var actualToPosition = toPosition

            if (actualToPosition == 0) {
                actualToPosition++
            } else if (actualToPosition == (items.size - 1)) {
                actualToPosition--
            }

            if (actualToPosition != fromPosition) {
                onItemReleased(fromPosition, actualToPosition)
            }
        }

        // Leaves reordering mode only if the fragment accepts the zoom change. When reorderingZoom
        // returns false, the mode is restored to REORDERING.
        if (mode == EditorMode.REORDERING) {
            mode = EditorMode.NORMAL
            if (!fragment!!.reorderingZoom(mode)) {
                mode = EditorMode.REORDERING
            }
        }
    }

    private fun isLinkable(worksheetSection: WorksheetSection): Boolean {
        // Linkability comes from the section's settings dictionary, which is passed to
        // PaneLinkOptions.isLinkable.
        val settings = ParametersDictionary(worksheetSection.settings)
        return isLinkable(settings)
    }

    private fun isLinkable(paneLink: ParametersDictionary): Boolean {
        val paneTypeName = paneLink.get("")
        return PaneLinkOptions.isLinkable(paneTypeName)
    }

    /**
     * Resets six of the callbacks to no-ops and drops the fragment. Call it last, since handlers
     * that use fragment!! fail afterwards.
     */
    fun close() {
        onSectionClicked = { _, _ -> }
        onItemAdded = {}
        onItemRemoved = {}
        onPositionRemoved = {}
        onAddItemToBeginning = {}
        onAddItemToEnd = {}
        fragment = null
    }

    private enum class ViewType {
        WORKSHEET,
        ADD_BUTTON
    }

    /**
     * Base holder for both cell kinds over one shared layout. Each list holds the views for one
     * section, so section index i uses entry i of every list: 0 for the top section and 1 for the
     * bottom.
     */
    abstract inner class BaseViewHolder(binding: WorkspaceEditorWorksheetBinding) : RecyclerView.ViewHolder(binding.root) {
        private val containerView: ViewGroup = binding.root
        val addWorksheetButton: ImageButton = binding.addWorksheetButton
        val worksheetShadow: View = binding.worksheetShadow
        /**
         * Each worksheet bind adds one snapshot subscription per section, and unbind releases them
         * with unsubscribeAll.
         */
        var subscriptions: MutableList<Subscription> = mutableListOf()
        val worksheetSections: List<RelativeLayout> = listOf(
                binding.worksheetTopSection,
                binding.worksheetBottomSection)
        val pendingWorksheetText: ViewGroup = binding.pendingWorksheetText
        val images: List<ImageView> = listOf(binding.sectionOneImage, binding.sectionTwoImage)
        val removeSectionOneButton: ImageButton = binding.removeSectionOneButton
        val removeSectionTwoButton: ImageButton = binding.removeSectionTwoButton
        val resourceContainer: List<RelativeLayout> = listOf(
                binding.resourceOneContainer,
                binding.resourceTwoContainer)
        val resourceCovers: List<CoverImageView> = listOf(
                binding.resourceOneInfoCover,
                binding.resourceTwoInfoCover)
        val resourceTitles: List<TextView> = listOf(
                binding.resourceOneTitle,
                binding.resourceTwoTitle)
        val resourceDescriptions: List<TextView> = listOf(
                binding.resourceOneDescription,
                binding.resourceTwoDescription)
        val pendingWorksheetSectionText: List<LinearLayout> = listOf(
                binding.pendingWorksheetOneText,
                binding.pendingWorksheetTwoText)
        val splitWorksheetButton: ImageButton = binding.splitWorksheetButton
        val sectionGradients: List<View> = listOf(
                binding.sectionOneGradient,
                binding.sectionTwoGradient)
        val toggleOffLinkBadges: List<ImageView> = listOf(
                binding.toggleOffLinkBadgeOne,
                binding.toggleOffLinkBadgeTwo)
        val toggleLinkBadges: List<ImageView> = listOf(
                binding.toggleLinkBadgeOne,
                binding.toggleLinkBadgeTwo)
        val linkBadges: List<ImageView> = listOf(
                binding.linkBadgeOne,
                binding.linkBadgeTwo)

        /**
         * Returns a recycled holder to a blank state by clearing click listeners and hiding every
         * optional part, including the second section. bind then only has to show what applies to
         * its mode and data.
         */
        fun reset() {
            worksheetSections.forEach { it.setOnClickListener(null) }
            addWorksheetButton.setOnClickListener(null)
            pendingWorksheetText.visibility = View.GONE
            addWorksheetButton.visibility = View.GONE
            worksheetShadow.visibility = View.GONE
            images.forEach { it.visibility = View.GONE }
            splitWorksheetButton.visibility = View.GONE
            removeSectionOneButton.visibility = View.GONE
            removeSectionTwoButton.visibility = View.GONE
            resourceContainer.forEach { it.visibility = View.GONE }
            pendingWorksheetSectionText.forEach { it.visibility = View.GONE }
            splitWorksheetButton.visibility = View.GONE
            toggleOffLinkBadges.forEach { it.visibility = View.GONE }
            toggleLinkBadges.forEach { it.visibility = View.GONE }
            worksheetSections[1].visibility = View.GONE
        }

        abstract fun bind(position: Int)
        abstract fun unbind()

        abstract fun enterNormalMode()
        abstract fun enterLinkingMode()

        abstract fun enterReorderingMode()
        abstract fun enterNormalModeFromReordering()
    }

    /**
     * Holder for the two placeholder positions; it shows only the add button.
     */
    inner class AddViewHolder(binding: WorkspaceEditorWorksheetBinding) : BaseViewHolder(binding) {
        /**
         * The button shows only in NORMAL mode. The position is captured at bind time: 0 requests
         * an add at the beginning, and any other position requests an add at the end.
         */
        override fun bind(position: Int) {
            reset()
            if (mode == EditorMode.NORMAL) {
                addWorksheetButton.visibility = View.VISIBLE
            }
            worksheetShadow.visibility = View.GONE
            addWorksheetButton.setOnClickListener {
                TrackerUtility.sendEvent("Tab Editor", "Add New")
                if (position == 0) {
                    onAddItemToBeginning()
                } else {
                    onAddItemToEnd()
                }
            }
        }

        override fun unbind() {}

        /**
         * Fades the button in. Visibility is set as the fade starts so the fade can be seen, while
         * the fade-out variants set GONE only when their fade ends.
         */
        override fun enterNormalMode() {
            val animation = AnimatorSet()
            animation.play(ObjectAnimator.ofFloat(addWorksheetButton, View.ALPHA, 0f, 1f))
            animation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animator: Animator) {
                    addWorksheetButton.visibility = View.VISIBLE
                }
            })
            animation.start()
        }

        /**
         * Fades the button out and makes it GONE once the fade ends, so it takes no taps while
         * linking.
         */
        override fun enterLinkingMode() {
            val animation = AnimatorSet()
            animation.play(ObjectAnimator.ofFloat(addWorksheetButton, View.ALPHA, 1f, 0f))
            animation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animator: Animator) {
                    addWorksheetButton.visibility = View.GONE
                }
            })
            animation.start()
        }

        /**
         * Same fade-in as enterNormalMode, run when reordering ends.
         */
        override fun enterNormalModeFromReordering() {
            val animation = AnimatorSet()
            animation.play(ObjectAnimator.ofFloat(addWorksheetButton, View.ALPHA, 0f, 1f))
            animation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animator: Animator) {
                    addWorksheetButton.visibility = View.VISIBLE
                }
            })
            animation.start()
        }

        /**
         * Same fade-out as enterLinkingMode, run when reordering starts.
         */
        override fun enterReorderingMode() {
            val animation = AnimatorSet()
            animation.play(ObjectAnimator.ofFloat(addWorksheetButton, View.ALPHA, 1f, 0f))
            animation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animator: Animator) {
                    addWorksheetButton.visibility = View.GONE
                }
            })
            animation.start()
        }
    }

    /**
     * Holder for a worksheet cell with one or two sections. It keeps the bound worksheet for the
     * mode animations, and the picker state for a section being replaced.
     */
    inner class WorksheetViewHolder(binding: WorkspaceEditorWorksheetBinding) : BaseViewHolder(binding) {
        private var worksheet: Worksheet? = null
        /**
         * Cleared when the picker opens. When it is true on the next bind, the section at
         * newSectionIndex loses its pending state.
         */
        internal var newSectionSelected = false
        private var newSectionIndex = 0

        override fun bind(position: Int) {
            reset()
            // The position comes from adapterPosition and can be RecyclerView.NO_POSITION (-1).
            // getOrNull then yields null, as it does for placeholders, and the holder stays blank
            // after reset.
            val worksheet = items.getOrNull(position) ?: return

            this.worksheet = worksheet

            itemView.visibility = if (mode == EditorMode.LINKING && (position == 0 || position == itemCount - 1)) {
                View.GONE
            } else {
                View.VISIBLE
            }

            worksheetShadow.visibility = View.VISIBLE

            // Listeners go on both section views even when the second one is hidden. Any touch
            // starts a drag through the fragment and clears isLongPressed; returning false leaves
            // the event for the click and long-click listeners.
            worksheetSections.forEachIndexed { index, worksheetSection ->
                worksheetSection.setOnTouchListener { _, _ ->
                    fragment!!.onStartDrag(this)
                    isLongPressed = false
                    false
                }
                // A long-press enters REORDERING and asks the fragment to zoom; if reorderingZoom
                // returns false, the mode falls back to NORMAL. Returning false leaves the long
                // click unconsumed.
                worksheetSection.setOnLongClickListener {
                    TrackerUtility.sendEvent("Tab Editor", "Reorder Tabs")

                    fragment!!.onStartDrag(this)
                    isLongPressed = true

                    mode = EditorMode.REORDERING
                    if (!fragment!!.reorderingZoom(mode)) {
                        mode = EditorMode.NORMAL
                    }

                    false
                }

                // For a split worksheet, the two sections share the space by weight. Example: a
                // splitterPosition of 0.3 gives the top section weight 0.7 and the bottom section
                // 0.3.
                if (worksheet.sections.size > 1) {
                    (worksheetSection.layoutParams as LinearLayout.LayoutParams).let {
                        when (index) {
                            0 -> it.weight = 1f - worksheet.splitterPosition
                            1 -> it.weight = worksheet.splitterPosition
                        }
                        worksheetSection.layoutParams = it
                    }
                }
            }


            // After a picker choice, the chosen section is marked not pending on both the
            // worksheet and the section, and its image is set to white. The index check skips a
            // section index the worksheet does not have.
            if (newSectionSelected && newSectionIndex < worksheet.sections.size) {
                worksheet.isPending = false
                worksheet.sections[newSectionIndex].isPending = false
                pendingWorksheetSectionText[newSectionIndex].visibility = View.GONE
                images[newSectionIndex].setImageResource(android.R.color.white)
            }

            // Pending sections get the pending look and open the picker on click. The others show
            // their resource container and take clicks through WorksheetClickListener.
            worksheet.sections.forEachIndexed { index, worksheetSection ->
                if (worksheetSection.isPending) {
                    resourcePending(worksheet, index)
                } else {
                    resourceContainer[index].visibility = View.VISIBLE
                    worksheetSections[index].setOnClickListener(WorksheetClickListener(this@WorkspaceEditorWorksheetAdapter, worksheet, worksheetSection, this, index))
                }
            }

            // A pending worksheet shows the whole-cell pending text in place of the first
            // section's content.
            if (worksheet.isPending) {
                pendingWorksheetText.visibility = View.VISIBLE
                resourceContainer[0].visibility = View.GONE
            }

            addWorksheetButton.let {
                it.setOnClickListener {
                    // Position 0 adds at the start. Otherwise items.size - 2 equals the worksheet
                    // count, so with three worksheets (size 5) it adds at index 3, after the last
                    // one.
                    val indexToAdd = if (position == 0) 0 else items.size - 2
                    WorkspaceManager.addPendingWorksheet(indexToAdd)
                }
            }

            splitWorksheetButton.visibility = if (mode == EditorMode.NORMAL) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // Split acts only on a single-section worksheet: it adds a pending section at index 1,
            // and then every cell rebinds.
            splitWorksheetButton.setOnClickListener {
                if (worksheet.sections.size < 2) {
                    TrackerUtility.sendEvent("Tab Editor", "Split Tab")
                    WorkspaceManager.addPendingWorksheetSection(worksheet, 1)
                    notifyDataSetChanged()
                }
            }

            if (mode == EditorMode.NORMAL) {
                removeSectionOneButton.visibility = View.VISIBLE
            } else {
                removeSectionOneButton.visibility = View.GONE
            }
            // With two sections, only section 0 is removed; with one section, the whole worksheet
            // is reported removed by id. Either way firstRun is cleared.
            removeSectionOneButton.setOnClickListener {
                if (worksheet.sections.size > 1) {
                    removeSplitWorksheet(this, worksheet, 0)
                } else {
                    onItemRemoved(worksheet.id)
                }

                firstRun = false
            }

            removeSectionTwoButton.visibility = View.GONE
            removeSectionTwoButton.setOnClickListener {
                removeSplitWorksheet(this, worksheet, 1)
                firstRun = false
            }

            // The second section, its remove button and the split button follow the section count;
            // a split worksheet hides the split button.
            worksheetSections[1].visibility = View.GONE
            if (worksheet.sections.size > 1) {
                worksheetSections[1].visibility = View.VISIBLE
                removeSectionTwoButton.visibility = if (mode == EditorMode.NORMAL) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                splitWorksheetButton.visibility = View.GONE
            }

            // The first pass collects resource ids for one batch catalog query. A section counts
            // as a resource when its settings mark it "Resource". Its Id is normalized through the
            // catalog, falling back to the raw id, and is skipped when null. Settings with no
            // entries make the section pending, both on screen and in the model.
            val resourceIds = mutableListOf<String>()
            val sectionIdsToResourceIds = mutableMapOf<String, String>()
            worksheet.sections.forEachIndexed { i, worksheetSection ->
                val paneLink = ParametersDictionary(worksheetSection.settings)
                if (paneLink.size > 0) {
                    if (paneLink.get("") == "Resource") {
                        val resourceId = paneLink.get("Id").let { id ->
                            LogosServices.getLibraryCatalog().normalizeToActualResourceId(id) ?: id
                        }

                        if (resourceId != null) {
                            resourceIds.add(resourceId)
                            sectionIdsToResourceIds[worksheetSection.id] = resourceId
                        }
                    }
                } else {
                    resourcePending(worksheet, i)
                    worksheetSection.isPending = true
                }
            }

            // One lookup covers all collected ids across every download state and is limited to
            // the fields read below. The results are keyed by resource id.
            val resourceFields = ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.TITLE, ResourceField.CUSTOM_TITLE, ResourceField.VERSION)
            val javaResourceInfos = JavaResourceInfoUtility.toJavaResourceInfos(
                CommonLogosServices.getLibraryCatalog().getResourceInfos(
                    EnumSet.allOf(DownloadState::class.java),
                    false,
                    null,
                    resourceIds,
                    resourceFields
                )
            )
            val resourceIdToJavaResourceInfoMap = javaResourceInfos.associateBy { it.resourceId }

            // The second pass fills in each section's cover, title, description, badges and
            // snapshot.
            worksheet.sections.forEachIndexed { i, worksheetSection ->
                images[i].visibility = View.VISIBLE

                val resourceId = sectionIdsToResourceIds[worksheetSection.id]
                val paneLink = ParametersDictionary(worksheetSection.settings)
                // A resource with no catalog entry gets a null title, and a custom title takes
                // precedence over the plain title. Sections with no resource id, including
                // resources whose Id was null, take their image and title from
                // NonResourceInfoUtility.
                val resourceTitle = if (resourceId != null) {
                    resourceIdToJavaResourceInfoMap[resourceId]?.let { resourceInfo ->
                        if (firstRun) {
                            resourceCovers[i].setResourceAsync(resourceInfo)
                        } else {
                            resourceCovers[i].setResource(resourceInfo)
                        }
                        resourceInfo.customTitle ?: resourceInfo.title
                    }
                } else {
                    val nonResourceInfo = NonResourceInfoUtility.getNonResourceInfo(paneLink)
                    resourceCovers[i].setResource(nonResourceInfo.imageResourceId, nonResourceInfo.applyColorFilterToImage)
                    nonResourceInfo.title
                }

                resourceTitles[i].text = resourceTitle
                // The description falls through in order: "Title" for a Factbook pane, then the
                // rendered "Reference", then the guide key when "Key" exists, then lowercase
                // "title". The first non-null value wins, and null leaves the text empty.
                var resourceDescription = if (paneLink.get("") == "Factbook") {
                    paneLink.get("Title")
                } else {
                    null
                }
                if (resourceDescription == null) {
                    resourceDescription = paneLink.get("Reference")?.let { reference ->
                        LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()).tryLoadReference(reference)?.renderCurrentLocalePlainText()
                    }
                }
                if (resourceDescription == null && paneLink.get("Key") != null) {
                    resourceDescription = GuidePanelArguments.createFromLogos4FavoritesItemDictionary(paneLink)?.let { pair ->
                        pair.second.guideKey.render()
                    }
                }
                if (resourceDescription == null) {
                    resourceDescription = paneLink.get("title")
                }
                resourceDescriptions[i].text = resourceDescription

                // There are three badge states. linkBadges show the committed link in NORMAL mode,
                // toggleOffLinkBadges show on every section in LINKING mode, and toggleLinkBadges
                // show in LINKING mode only for sections linked in the pending map.
                linkBadges[i].visibility = if (mode == EditorMode.NORMAL && worksheetSection.linkSet == currentLinkSet) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                toggleOffLinkBadges[i].visibility = if (mode == EditorMode.LINKING) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                toggleLinkBadges[i].visibility = if (mode == EditorMode.LINKING && currentLinkSet == pendingLinkSetState[worksheetSection.id]) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

                // A cached snapshot is loaded with Glide, bypassing the memory cache. The
                // signature from getCacheKey keeps disk-cache entries apart, so a new key causes a
                // fresh load.
                val cachedSnapshotUrl = WorkspaceSnapshotManager.getSnapshotUrl(fragment!!.requireContext(), worksheetSection.id)
                if (cachedSnapshotUrl != "") {
                    val options = RequestOptions()
                        .skipMemoryCache(true)
                        .signature(ObjectKey(WorkspaceSnapshotManager.getCacheKey(worksheetSection.id)))
                    Glide.with(fragment!!).load(cachedSnapshotUrl).apply(options).into(images[i])
                }

                // Each subscription delivers later snapshots for this section to its image, and
                // unbind releases them.
                WorkspaceSnapshotManager.listenForSnapshot(WorksheetSnapshotListener(worksheetSection, images[i])).addTo(subscriptions)
            }
        }

        /**
         * Undoes what bind hooked up outside the views: the snapshot subscriptions, any in-flight
         * Glide loads on the images, the held worksheet and the picker state.
         */
        override fun unbind() {
            subscriptions.unsubscribeAll()
            images.forEach { Glide.with(fragment!!).clear(it) }
            worksheet = null
            newSectionSelected = false
            newSectionIndex = 0
        }

        /**
         * Builds one AnimatorSet anchored on a zero-length ValueAnimator, so every animator
         * attached with with() starts together and runs for animationDurationMillis. The edit
         * buttons fade in, and the linking badges and gradients fade out. For sections whose
         * committed link set is current, the link badge fades back in. Does nothing if no
         * worksheet is bound.
         */
        override fun enterNormalMode() {
            val worksheet = worksheet ?: return
            val animation = AnimatorSet()
            val builder = animation.play(ValueAnimator.ofFloat(0f, 0f))
            worksheet.sections.forEachIndexed { index, worksheetSection ->
                builder.with(ObjectAnimator.ofFloat(removeSectionOneButton, View.ALPHA, 0f, 1f))
                builder.with(ObjectAnimator.ofFloat(removeSectionTwoButton, View.ALPHA, 0f, 1f))
                builder.with(ObjectAnimator.ofFloat(splitWorksheetButton, View.ALPHA, 0f, 1f))
                builder.with(ObjectAnimator.ofFloat(toggleOffLinkBadges[index], View.ALPHA, 1f, 0f))
                builder.with(ObjectAnimator.ofFloat(sectionGradients[index], View.ALPHA, 1f, 0f))
                val showsLinkBadge = currentLinkSet == worksheetSection.linkSet
                if (showsLinkBadge) {
                    builder.with(ObjectAnimator.ofFloat(linkBadges[index], View.ALPHA, 0f, 1f))
                    builder.with(ObjectAnimator.ofFloat(toggleLinkBadges[index], View.ALPHA, 1f, 0f))
                }
                // Visibility is set as the animation starts so fading-in views can be seen, and
                // the toggle badges are hidden only when it ends. The section count decides which
                // button returns: the second remove button when split, the split button otherwise.
                animation.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animator: Animator) {
                        removeSectionOneButton.visibility = View.VISIBLE
                        if (worksheet.sections.size > 1) {
                            removeSectionTwoButton.visibility = View.VISIBLE
                        } else {
                            splitWorksheetButton.visibility = View.VISIBLE
                        }
                        if (showsLinkBadge) {
                            linkBadges[index].visibility = View.VISIBLE
                        }
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        toggleOffLinkBadges[index].visibility = View.GONE
                        toggleLinkBadges[index].visibility = View.GONE
                    }
                })
            }
            animation.duration = animationDurationMillis
            animation.start()
        }

        /**
         * Reverses enterNormalMode: the edit buttons fade out and become GONE at the end, while
         * the toggle badges and gradients fade in. The badge animations follow the committed link
         * set, which the adapter has just copied into the pending map, so both agree here.
         */
        override fun enterLinkingMode() {
            val worksheet = worksheet ?: return
            val animation = AnimatorSet()
            val builder = animation.play(ValueAnimator.ofFloat(0f, 0f))
            worksheet.sections.forEachIndexed { index, worksheetSection ->
                builder.with(ObjectAnimator.ofFloat(removeSectionOneButton, View.ALPHA, 1f, 0f))
                builder.with(ObjectAnimator.ofFloat(removeSectionTwoButton, View.ALPHA, 1f, 0f))
                builder.with(ObjectAnimator.ofFloat(splitWorksheetButton, View.ALPHA, 1f, 0f))
                builder.with(ObjectAnimator.ofFloat(toggleOffLinkBadges[index], View.ALPHA, 0f, 1f))
                builder.with(ObjectAnimator.ofFloat(sectionGradients[index], View.ALPHA, 0f, 1f))
                val hidesLinkBadge = currentLinkSet == worksheetSection.linkSet
                if (hidesLinkBadge) {
                    builder.with(ObjectAnimator.ofFloat(linkBadges[index], View.ALPHA, 1f, 0f))
                    builder.with(ObjectAnimator.ofFloat(toggleLinkBadges[index], View.ALPHA, 0f, 1f))
                    // For sections linked in the model, the toggle badge becomes visible as the
                    // animation starts, and the plain link badge is removed when it ends.
                    animation.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animator: Animator) {
                            toggleLinkBadges[index].visibility = View.VISIBLE
                        }

                        override fun onAnimationEnd(animator: Animator) {
                            linkBadges[index].visibility = View.GONE
                        }
                    })
                }
                animation.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationStart(animator: Animator) {
                        toggleOffLinkBadges[index].visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animator: Animator) {
                        removeSectionOneButton.visibility = View.GONE
                        removeSectionTwoButton.visibility = View.GONE
                        splitWorksheetButton.visibility = View.GONE
                    }
                })
            }
            animation.duration = animationDurationMillis
            animation.start()
        }

        override fun enterReorderingMode() {
        }

        override fun enterNormalModeFromReordering() {
        }

        /**
         * Clicks act by mode. NORMAL opens the section through onSectionClicked. LINKING flips a
         * linkable section's toggle badge and its pending entry together, then refreshes the
         * count, and ignores non-linkable sections. REORDERING ignores all clicks.
         */
        fun onWorksheetClick(worksheet: Worksheet, worksheetSection: WorksheetSection, index: Int) {
            when (mode) {
                EditorMode.NORMAL -> onSectionClicked(worksheet.id, worksheetSection.id)
                EditorMode.LINKING -> {
                    if (isLinkable(worksheetSection)) {
                        toggleOffLinkBadges[index].visibility = View.VISIBLE
                        toggleLinkBadges[index].visibility = if (toggleLinkBadges[index].visibility == View.VISIBLE) {
                            View.GONE
                        } else {
                            View.VISIBLE
                        }
                        toggleSectionLinking(worksheetSection.id)
                        updateWorksheetsLinkedCount()
                    }
                }
                EditorMode.REORDERING -> {}
            }
        }

        /**
         * Shows the pending look for one section: content hidden, image cleared with resource id 0
         * and pending text shown. Its click opens the picker except in linking mode, and the mode
         * is checked at click time rather than bind time.
         */
        private fun resourcePending(worksheet: Worksheet, index: Int) {
            resourceContainer[index].visibility = View.GONE
            images[index].setImageResource(0)
            pendingWorksheetSectionText[index].visibility = View.VISIBLE
            worksheetSections[index].setOnClickListener {
                if (mode != EditorMode.LINKING) {
                    openPicker(worksheet, index)
                }
            }
        }

        /**
         * Records which section the picker replaces and clears newSectionSelected before
         * navigating. The result handler receives the adapter, the worksheet, the index and this
         * holder. With no screenNavigator, nothing opens.
         */
        private fun openPicker(worksheet: Worksheet, oldSectionIndex: Int) {
            newSectionSelected = false
            newSectionIndex = oldSectionIndex

            val navigation = screenNavigator?.buildNavigation(WorksheetPickerScreen(WorksheetPickerScreen.Tab.LIBRARY))
            navigation?.forResult(WorksheetPickerResultHandler(this@WorkspaceEditorWorksheetAdapter, worksheet, oldSectionIndex, this))?.go()
        }
    }

    /**
     * Reports the removal, immediately shows the single-section buttons on this holder, then
     * rebinds every cell.
     */
    private fun removeSplitWorksheet(holder: WorksheetViewHolder, worksheet: Worksheet, positionToRemove: Int) {
        onSectionRemoved(worksheet.id, positionToRemove)
        holder.removeSectionTwoButton.visibility = View.GONE
        holder.splitWorksheetButton.visibility = View.VISIBLE

        notifyDataSetChanged()
    }

    /**
     * Inverse of getWorksheetIndexForAdapterIndex for worksheet positions; it does no range check.
     */
    fun getAdapterIndexForWorksheetIndex(worksheetIndex: Int): Int {
        return worksheetIndex + 1
    }

    /**
     * null toggles to currentLinkSet, and any non-null link set toggles to null, even one other
     * than currentLinkSet. Example: "link-set-B" becomes null, then link-set-A on the next click.
     */
    private fun toggleSectionLinking(sectionId: String) {
        pendingLinkSetState[sectionId] = if (pendingLinkSetState[sectionId] == null) {
            currentLinkSet
        } else {
            null
        }
    }
}
