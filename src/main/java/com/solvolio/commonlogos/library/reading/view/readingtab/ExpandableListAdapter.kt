/*
 * Backs a four-section expandable reading-plan list whose group positions are the PLAN_TYPE
 * ordinals: read-later and group-readings drill-down headers with no children, then in-progress
 * plans, then completed plans. setReadingPlanLists replaces both plan lists, restores the
 * collapsed flags of the last two groups from shared preferences, marks the adapter loaded and
 * redraws. Expanding or collapsing a group writes those flags back. The completed group is counted
 * only when it has plans, and an empty in-progress group shows one empty-state child instead of
 * plan rows.
 */
package com.solvolio.commonlogos.library.reading.view.readingtab

import android.app.Activity
import android.content.SharedPreferences
import android.view.View
import android.view.ViewGroup

import androidx.preference.PreferenceManager

import com.solvolio.architecture.LogosExpandableListAdapter
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.EmptyStateViewManager
import com.solvolio.commonlogos.databinding.ReadingPlanReadingPlansListDrillDownBinding
import com.solvolio.commonlogos.databinding.ReadingPlanReadingPlansListItemBinding
import com.solvolio.commonlogos.databinding.ReadingPlanReadingPlansListItemCompleteBinding
import com.solvolio.commonlogos.library.reading.model.IReadingPlansListItemInfo
import com.solvolio.commonlogos.library.reading.model.ReadingPlansListDrillDownInfo
import com.solvolio.commonlogos.library.reading.model.ReadingPlansListItemInfo
import com.solvolio.utility.android.ApplicationUtility

class ExpandableListAdapter(readLater: ReadingPlansListDrillDownInfo, groupReadings: ReadingPlansListDrillDownInfo, val activity: Activity, private val addPlanListener: View.OnClickListener) : LogosExpandableListAdapter(activity) {

    /**
     * values() returns entries in ordinal order, so PLAN_TYPES[groupPosition] maps a position
     * straight to its section.
     */
    val PLAN_TYPES = PLAN_TYPE.values()

    /**
     * Each drill-down info is wrapped in a one-element list so getGroup can return every section
     * as a List; the bind methods read element 0.
     */
    private val readLater = listOf(readLater)
    private val groupReadings = listOf(groupReadings)
    private val plansInProgress: MutableList<ReadingPlansListItemInfo> = mutableListOf()
    private val completedPlans: MutableList<ReadingPlansListItemInfo> = mutableListOf()
    /**
     * Holds document ids in the order setLoadingReadingPlanDocuments added them; repeated ids are
     * kept.
     */
    private val plansProcessing: MutableList<String> = mutableListOf()
    /**
     * Stores the two collapsed flags, under the same keys read in setReadingPlanLists and written
     * in saveCollapsedState.
     */
    private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(ApplicationUtility.getApplicationContext())
    /**
     * Becomes true on the first setReadingPlanLists call and is never reset here.
     */
    var isLoaded = false
        private set

    fun setReadingPlanLists(plansInProgress: List<ReadingPlansListItemInfo>, completedPlans: List<ReadingPlansListItemInfo>) {
        this.plansInProgress.clear()
        this.plansInProgress.addAll(plansInProgress)
        this.completedPlans.clear()
        this.completedPlans.addAll(completedPlans)
        // Positions are stored as Long ordinals; with both flags set this holds [3, 2].
        val collapsedPositions: MutableList<Long> = arrayListOf()
        if (preferences.getBoolean("LIBRARY_READING_COMPLETED_COLLAPSED", false))
        {
            collapsedPositions.add(PLAN_TYPE.COMPLETED.ordinal.toLong())
        }
        if (preferences.getBoolean("LIBRARY_READING_NOW_COLLAPSED", false))
        {
            collapsedPositions.add(PLAN_TYPE.IN_PROGRESS.ordinal.toLong())
        }
        // Replaces the base adapter's collapsed set outright, so only the restored positions start
        // collapsed.
        collapsedGroups = collapsedPositions
        isLoaded = true
        // Redraws only after both lists and the collapsed state are in place.
        notifyDataSetChanged()
    }

    /**
     * Redraws without checking whether the id is already in the list.
     */
    fun setLoadingReadingPlanDocuments(loadingDocumentId: String) {
        plansProcessing.add(loadingDocumentId)
        notifyDataSetChanged()
    }

    /**
     * Returns the live internal list behind a read-only type, so later additions show through.
     */
    fun getProcessingPlans(): List<String> {
        return plansProcessing
    }

    /**
     * Searches only in-progress plans and removes the first one whose planId matches; nothing is
     * redrawn when there is no match.
     */
    fun removeReadingPlan(readingPlanId: String) {
        val index = plansInProgress.indexOfFirst { x -> x.planId == readingPlanId }
        if (index != -1) {
            this.plansInProgress.removeAt(index)
            notifyDataSetChanged()
        }
    }

    /**
     * Ordinal doubles as group position; COMPLETED must stay last because getGroupCount drops the
     * final entry when there are no completed plans.
     */
    enum class PLAN_TYPE(val titleId: Int) {
        READ_LATER(R.string.read_later),
        GROUP_READINGS(R.string.group_readings),
        IN_PROGRESS(R.string.reading_plan_in_progress),
        COMPLETED(R.string.reading_plan_completed_title);

        companion object {
            /**
             * True for positions 0 and 1.
             */
            fun isDrillDownPosition(groupPosition: Int): Boolean {
                return READ_LATER.ordinal == groupPosition || GROUP_READINGS.ordinal == groupPosition
            }

            fun isReadLater(groupPosition: Int): Boolean {
                return READ_LATER.ordinal == groupPosition
            }

            fun isGroupReadings(groupPosition: Int): Boolean {
                return GROUP_READINGS.ordinal == groupPosition
            }

            fun isInProgress(groupPosition: Int): Boolean {
                return IN_PROGRESS.ordinal == groupPosition
            }
        }
    }

    override fun getGroupLabel(groupPosition: Int): String {
        return getString(PLAN_TYPES[groupPosition].titleId)
    }

    override fun getGroupCount(): Int {
        // Gives 4 with completed plans and 3 without, which hides COMPLETED only because it is the
        // last ordinal.
        return if (completedPlans.isNotEmpty()) PLAN_TYPES.size else PLAN_TYPES.size - 1
    }

    override fun getGroup(groupPosition: Int): List<IReadingPlansListItemInfo> {
        val planType = PLAN_TYPES[groupPosition]
        return when (planType) {
            PLAN_TYPE.READ_LATER -> readLater
            PLAN_TYPE.GROUP_READINGS -> groupReadings
            PLAN_TYPE.IN_PROGRESS -> plansInProgress
            PLAN_TYPE.COMPLETED -> completedPlans
        }
    }

    /**
     * Example: empty in-progress gives 1 (the empty-state placeholder), read-later gives 0,
     * completed with 5 plans gives 5. The empty check comes first so the placeholder count wins.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return when {
            isEmptyInProgressGroup(groupPosition) -> 1
            PLAN_TYPE.isDrillDownPosition(groupPosition) -> 0
            else -> getGroup(groupPosition).size
        }
    }

    /**
     * Header count: an empty in-progress group shows 0 rather than the placeholder's 1.
     */
    private fun getCountToDisplay(groupPosition: Int): Int {
        return if (isEmptyInProgressGroup(groupPosition)) {
            0
        } else {
            getChildrenCount(groupPosition)
        }
    }

    override fun getChild(groupPosition: Int, childPosition: Int): ReadingPlansListItemInfo? {
        // Null when childPosition is past the end or the element is not a
        // ReadingPlansListItemInfo.
        return getGroup(groupPosition).getOrNull(childPosition) as? ReadingPlansListItemInfo
    }

    /**
     * convertView is ignored; a new view is inflated and bound on every call.
     */
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View {
        return when {
            isEmptyInProgressGroup(groupPosition) -> {
                createInProgressEmptyStateView(parent).also { bindEmptyReadingNowView(it) }
            }
            // Every remaining child position belongs to the completed group, since drill-down
            // groups report no children.
            PLAN_TYPE.isInProgress(groupPosition) -> createReadingNowView(parent).also { bindReadingNowView(it, groupPosition, childPosition) }
            else -> createCompletedView(parent).also { bindCompletedView(it, groupPosition, childPosition) }
        }
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {
        return when {
            PLAN_TYPE.isReadLater(groupPosition) -> createDrillDownView(parent).also { bindReadLaterView(it) }
            PLAN_TYPE.isGroupReadings(groupPosition) -> createDrillDownView(parent).also { bindGroupReadings(it) }
            // Both plan groups get the same header; bindHeaderView adds the add-plan button for
            // in-progress.
            PLAN_TYPE.isInProgress(groupPosition) -> createGroupHeading(parent).also { bindHeaderView(it, groupPosition, isExpanded) }
            else -> createGroupHeading(parent).also { bindHeaderView(it, groupPosition, isExpanded) }
        }
    }

    override fun onGroupCollapsed(groupPosition: Int) {
        // super runs before saving, so whatever the base class changes in collapsedGroups is what
        // gets stored.
        super.onGroupCollapsed(groupPosition)
        saveCollapsedState()
    }

    override fun onGroupExpanded(groupPosition: Int) {
        super.onGroupExpanded(groupPosition)
        saveCollapsedState()
    }

    private fun createDrillDownView(parent: ViewGroup): View {
        val binding = ReadingPlanReadingPlansListDrillDownBinding.inflate(layoutInflater, parent, false)
        // linkWith stores the holder as the root view's tag, which is the only way the bind
        // methods reach it; let returns the root.
        return DrillDownViewHolder().apply { linkWith(binding) }.let { binding.root }
    }

    private fun createGroupHeading(parent: ViewGroup): View {
        // bindHeaderView casts this layout's root to ExpandableHeaderView.
        return layoutInflater.inflate(R.layout.reading_plan_reading_plans_list_header, parent, false)

    }

    private fun createCompletedView(parent: ViewGroup): View {
        val binding = ReadingPlanReadingPlansListItemCompleteBinding.inflate(layoutInflater, parent, false)
        return CompletedViewHolder().apply { linkWith(binding) }.let { binding.root }
    }

    private fun createReadingNowView(parent: ViewGroup): View {
        val binding = ReadingPlanReadingPlansListItemBinding.inflate(layoutInflater, parent, false)
        return ViewHolder().apply { linkWith(binding) }.let { binding.root }
    }

    private fun isEmptyInProgressGroup(groupPosition: Int) = PLAN_TYPE.isInProgress(groupPosition) && plansInProgress.isEmpty()

    private fun createInProgressEmptyStateView(parent: ViewGroup): View {
        return layoutInflater.inflate(R.layout.empty_state, parent, false)
    }

    /**
     * Binds nothing when the tag is not a DrillDownViewHolder.
     */
    private fun bindReadLaterView(view: View) = (view.tag as? DrillDownViewHolder)?.bind(readLater[0])

    private fun bindGroupReadings(view: View) = (view.tag as? DrillDownViewHolder)?.bind(groupReadings[0])

    private fun bindHeaderView(view: View, groupPosition: Int, isExpanded: Boolean) {
        // Unchecked cast: the header layout's root must be an ExpandableHeaderView.
        val headerView = view as ExpandableHeaderView
        headerView.setExpanded(isExpanded)
        headerView.titleView.text = getGroupLabel(groupPosition)
        if (isShowGroupItemCount()) {
            headerView.setItemCount(getCountToDisplay(groupPosition))
        }

        // Only the in-progress header gets the listener and is made visible; other headers keep
        // the layout's default visibility.
        if (PLAN_TYPE.isInProgress(groupPosition)) {
            headerView.addPlanButton.setOnClickListener(addPlanListener)
            headerView.addPlanButton.visibility = View.VISIBLE
        }
    }

    private fun bindCompletedView(view: View, groupPosition: Int, childPosition: Int) {
        // The tag was set by linkWith in createCompletedView; a null child leaves the row unbound.
        val holder = view.tag as CompletedViewHolder
        getChild(groupPosition, childPosition)?.let { holder.bind(it) }
    }

    private fun bindReadingNowView(view: View, groupPosition: Int, childPosition: Int) {
        val holder = view.tag as ViewHolder
        getChild(groupPosition, childPosition)?.let { holder.bind(it) }
    }

    private fun bindEmptyReadingNowView(view: View) {
        // The empty state's action uses the same add-plan listener as the header button.
        EmptyStateViewManager(
            view,
            R.attr.readingPlansEmptyStateImage,
            R.string.reading_plan_empty_state_title,
            R.string.reading_plan_empty_state_description,
            R.string.reading_plan_empty_state_start_reading_plan,
            addPlanListener)
            .show(true)
    }

    private fun saveCollapsedState() {
        // Both flags are written on every change in one edit, applied asynchronously.
        val collapsedGroups = collapsedGroups
        preferences.edit()
                .putBoolean("LIBRARY_READING_COMPLETED_COLLAPSED", collapsedGroups.contains(PLAN_TYPE.COMPLETED.ordinal.toLong()))
                .putBoolean("LIBRARY_READING_NOW_COLLAPSED", collapsedGroups.contains(PLAN_TYPE.IN_PROGRESS.ordinal.toLong()))
                .apply()
    }

    override fun isShowGroupItemCount(): Boolean {
        // Makes bindHeaderView always set the item count.
        return true
    }
}
