/*
 * Shows one passage list document as an expandable list, with a header row for the count, display
 * mode, sort order and translation, a toolbar, and a bar for acting on selected passages. It
 * implements IPassageListView, so a PassageListPresenter pushes titles, counts, the adapter and
 * the mode into it, and taps and menu picks go back to the presenter. onCreateView builds the
 * views and clones a ConstraintSet from the container. Broadcasts from WorkspaceControlService
 * then reapply that set to move the list as the workspace controls show or hide. The receiver is
 * registered in onResume and unregistered in onPause.
 */
package com.solvolio.commonlogos.passagelists.view

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.ColorFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lansavio.passagelistsapi.models.SortOrder
import com.solvolio.architecture.LogosMessagebar
import com.solvolio.architecture.RenameDocumentDialog
import com.solvolio.architecture.Subscription
import com.solvolio.architecture.popup.PopupAction
import com.solvolio.architecture.popup.PopupMenu
import com.solvolio.commonlogos.DocumentPanelFragment
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsActivity
import com.solvolio.commonlogos.SettingsToDisplay
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.AnimationState
import com.solvolio.commonlogos.app.IAnimationControl
import com.solvolio.commonlogos.app.getVisible
import com.solvolio.commonlogos.databinding.PassageListDocumentBinding
import com.solvolio.commonlogos.databinding.PassageListDocumentTopBinding
import com.solvolio.commonlogos.passagelists.model.PassageData
import com.solvolio.commonlogos.passagelists.presenter.PassageListPresenter
import com.solvolio.commonlogos.passagelists.viewinterface.IPassageListView
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.versepicker.BibleReferencePickerScreen
import com.solvolio.datatypes.IBibleReference
import com.solvolio.digitallibrary.ResourceInfo
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.android.ContextUtility
import com.solvolio.workspace.PassageListTranslationScreen
import com.solvolio.workspace.WorkspaceControlService
import com.solvolio.workspace.WorkspaceEditorScreen
import com.solvolio.workspace.model.WorkspaceManager

class PassageListFragment : DocumentPanelFragment(), IPassageListView {

    /**
     * Stays null until the presenter calls setAdapter, so sort picks and trash taps do nothing
     * before then.
     */
    private var adapter: PassageListAdapter? = null
    /**
     * Kept so that entering select mode can hide a message bar that is still on screen.
     */
    private var messagebar: LogosMessagebar? = null
    /**
     * Looked up in onCreateView; the workspace control service used to show the top controls,
     * attach the toolbar and forward single taps.
     */
    private var controlService: WorkspaceControlService? = null

    private lateinit var passageListContainer: ConstraintLayout
    private lateinit var listView: ExpandableListView
    private lateinit var progressBar: ProgressBar
    private lateinit var invalidTextView: TextView
    private lateinit var toolbar: Toolbar
    private lateinit var passagesCountTextView: TextView
    /**
     * These two flags record visibility on purpose: applying the cloned ConstraintSet would
     * otherwise reset the progress bar and invalid text to their cloned visibility.
     */
    private var progressBarVisible = false
    private var invalidTextVisible = false
    private lateinit var modeButton: ImageView
    private lateinit var sortButton: ImageView
    private lateinit var translationText: TextView
    private lateinit var toolbarContainer: View
    private lateinit var numberSelected: TextView
    private lateinit var selectionOptions: ConstraintLayout
    private lateinit var multiSelectTrashButton: ImageView
    /**
     * Returned by attachTopControl for the toolbar. It is dropped while in select mode, replaced
     * on exit and released in onDestroy.
     */
    private var topControlSubscription: Subscription? = null

    var presenter: PassageListPresenter? = null

    /**
     * Opens the reference picker without a history entry. On a result it goes back first and
     * forwards only an IBibleReference to the presenter. With no navigator, nothing happens.
     */
    private fun addPassage() {
        val navigator = ScreenNavigator.get(context)
        if (navigator != null) {
            navigator.buildNavigation(BibleReferencePickerScreen(getString(R.string.passage_list_add_passage)))
                    .excludeFromHistory()
                    .forResult { result ->
                        navigator.goBack()
                        if (result is IBibleReference) {
                            this.presenter?.addPassage(result)
                        }
                    }.go()
        }
    }

    /**
     * Raises the selection bar by the workspace control height only when controls are showing and
     * the worksheet section is not at TOP. For example, showing with the section not at TOP gives
     * a margin of workspaceControlHeight, while hidden controls or a TOP section give 0.
     */
    private fun adjustBottomControlMargin(showing: Boolean) {
        val params = selectionOptions.layoutParams as? ViewGroup.MarginLayoutParams
        if (params != null) {
            params.bottomMargin = if (showing && WorkspaceManager.getWorksheetSectionPosition(parent.worksheetSectionId) != WorkspaceManager.SectionPosition.TOP) {
                ContextUtility.obtainStyledIntegerDimension(context, R.attr.workspaceControlHeight)
            } else {
                0
            }
            // Reassigning layoutParams is what makes the view lay out again with the new margin.
            selectionOptions.layoutParams = params
        }
    }

    /**
     * Pins the list's top to the parent's top instead of below the toolbar. It also copies the
     * current visibilities into the set so applyTo keeps them.
     */
    private fun animateToControlsHidden() {
        constraintSet.connect(R.id.passage_list_recycler, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
        constraintSet.setVisibility(R.id.progress_bar, getVisible(progressBarVisible))
        constraintSet.setVisibility(R.id.invalid_text, getVisible(invalidTextVisible))
        constraintSet.setVisibility(R.id.selection_options, selectionOptions.visibility)

        // Starts a transition so the change to the new constraints is animated instead of jumping.
        TransitionManager.beginDelayedTransition(view as? ViewGroup)
        constraintSet.applyTo(passageListContainer)

        // Redraws the rows 100 ms later, once the layout change has started.
        Handler(Looper.getMainLooper()).postDelayed({ adapter?.notifyDataSetChanged() }, 100)
    }

    /**
     * Puts the toolbar at the parent's top and the list under it. enterSelectMode passes false to
     * apply the change at once, with no animation.
     */
    private fun animateToControlsShown(runWithTransition: Boolean = true) {
        constraintSet.connect(R.id.passage_list_toolbar, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0)
        constraintSet.connect(R.id.passage_list_recycler, ConstraintSet.TOP, R.id.passage_list_toolbar, ConstraintSet.BOTTOM, 0)
        constraintSet.setVisibility(R.id.progress_bar, getVisible(progressBarVisible))
        constraintSet.setVisibility(R.id.invalid_text, getVisible(invalidTextVisible))
        constraintSet.setVisibility(R.id.selection_options, selectionOptions.visibility)

        if (runWithTransition) {
            TransitionManager.beginDelayedTransition(view as? ViewGroup)
        }
        constraintSet.applyTo(passageListContainer)

        Handler(Looper.getMainLooper()).postDelayed({ adapter?.notifyDataSetChanged() }, 100)
    }

    /**
     * Builds the two sort choices for the popup; each choice is ignored while no adapter has been
     * set.
     */
    private fun getActions(): List<PopupAction> {
        return arrayOf(
                PopupAction(getString(R.string.passage_list_sort_by_user_defined)) {
                    if (adapter != null) presenter?.onSortClicked(SortOrder.NONE)
                },
                PopupAction(getString(R.string.passage_list_sort_by_reference)) {
                    if (adapter != null) presenter?.onSortClicked(SortOrder.REFERENCE)
                }).toList()
    }

    /**
     * Resolves a theme color attribute and wraps it in a SRC_ATOP filter, which paints icon pixels
     * in that color. requireContext throws if the fragment is detached.
     */
    private fun getColorFilter(tintRef: Int): ColorFilter? = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextUtility.obtainStyledColorAttribute(requireContext(), tintRef), BlendModeCompat.SRC_ATOP)


    /**
     * Returns true for every item, including unknown ids, so each click counts as handled.
     */
    private val defaultMenuItemListener = Toolbar.OnMenuItemClickListener { item ->
        when (item.itemId) {
            R.id.add_passage -> addPassage()
            R.id.select_items -> presenter?.onSelectModeEnter()
            R.id.rename_document_title -> renamePassageList()
            R.id.add_to_favorites -> addToFavorites()
            R.id.documents_view_settings -> startActivity(Intent(activity, SettingsActivity::class.java)
                    .putExtra("SettingsToDisplay", SettingsToDisplay(true, true, true)))
        }
        true
    }


    companion object {
        @JvmStatic
        fun newInstance(): PassageListFragment {
            return PassageListFragment()
        }
    }

    /**
     * Reads the collapsed groups from the old adapter before replacing it, then gives them to the
     * new one. It then expands each of the new adapter's expanded positions, so open and closed
     * groups survive an adapter swap.
     */
    override fun setAdapter(adapter: PassageListAdapter?) {
        val listState = this.adapter?.collapsedGroups ?: emptyList()

        this.adapter = adapter
        adapter?.let { currentAdapter ->
            listView.setAdapter(currentAdapter)
            currentAdapter.setCollapsedGroups(listState)
            currentAdapter.expandedGroupPositions.forEach { index -> listView.expandGroup(index) }
        }
    }

    /**
     * Called by the presenter; the toolbar title also seeds the rename dialog.
     */
    override fun setDocumentTitle(title: String?) {
        toolbar.title = title
    }

    override fun setDocumentTitleCore(newTitle: String) {
        presenter?.setDocumentTitleCore(newTitle)
    }

    /**
     * Only MEDIUM and COMPACT change the mode icon; any other mode keeps the current icon. The
     * rows are redrawn in every case.
     */
    override fun setListMode(mode: PassageListPresenter.PassageListMode) {
        when (mode) {
            PassageListPresenter.PassageListMode.MEDIUM -> modeButton.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_view_medium_alt))
            PassageListPresenter.PassageListMode.COMPACT -> modeButton.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_view_compact))
            else -> {
            }
        }
        adapter?.notifyDataSetChanged()
    }

    override fun setPassagesCount(count: String?) {
        passagesCountTextView.text = count
    }

    override fun setTranslationTitle(translation: String) {
        translationText.text = translation
    }

    /**
     * The negative button has no listener, so Cancel just dismisses the dialog.
     */
    override fun showDownloadDialog(positiveListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(context)
                .setPositiveButton(R.string.download, positiveListener)
                .setNegativeButton(R.string.cancel, null)
                .setMessage(getString(R.string.passage_list_translation_download_dialog_message))
                .setTitle(getString(R.string.passage_list_translation_download_dialog_title))
                .create().show()
    }

    /**
     * Needs both a view and a context, so it does nothing after the view is gone. A tap on the bar
     * goes to the presenter.
     */
    override fun showMessagebar(title: CharSequence) {
        val viewGroup = view as? ViewGroup
        val context = context
        if (viewGroup != null && context != null) {
            val snackbar = LogosMessagebar.makeToast(viewGroup, context, title, parent.worksheetSectionId, false)
            snackbar.setOnClickListener {
                presenter?.onMessagebarTextClicked()
            }
            snackbar.show()
            messagebar = snackbar
        }
    }

    /**
     * Called from onResume; onPause undoes it, so the receiver is only active while resumed.
     */
    private fun registerForControlChanges() {
        // Use the local broadcast manager get notifications when controls appear or disappear.
        val filter = IntentFilter()
        filter.addAction("WorkspaceControlService.ANIMATING_CONTROLS")
        filter.addAction("WorkspaceControlService.SHOWING_CONTROLS_CHANGED")
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(receiver, filter)
    }

    /**
     * Works like addPassage, but with the translation picker: only a ResourceInfo result reaches
     * the presenter.
     */
    override fun showTranslationSelector(resourceId: String?) {
        val navigator = ScreenNavigator.get(context)
        if (navigator != null) {
            navigator.buildNavigation(PassageListTranslationScreen(resourceId))
                    .excludeFromHistory()
                    .forResult { result ->
                        navigator.goBack()
                        if (result is ResourceInfo) {
                            this.presenter?.updateTranslation(result)
                        }
                    }.go()
        }
    }

    /**
     * A worksheetIndex of -1 adds a new worksheet built from settings; any other index selects
     * that worksheet. Both paths open the workspace editor first and make the change 485 ms later,
     * then set FROM_EDITOR. The cast throws if the context is not an IAnimationControl.
     */
    override fun goToScreen(worksheetIndex: Int, settings: String) {
        val animationControl = context as IAnimationControl
        if (worksheetIndex == -1) {
            animationControl.animationState = AnimationState.FROM_WORKSPACE_ADD
            // Go to the workspace editor so we can have an animated transition.
            val navigation = ScreenNavigator.get(context)
                    ?.buildNavigation(WorkspaceEditorScreen())
            navigation?.go()

            Handler(Looper.getMainLooper()).postDelayed({
                WorkspaceManager.addWorksheet(settings)
                animationControl.animationState = AnimationState.FROM_EDITOR
            }, 485L)
        } else {
            // Update the reference position of the worksheet before navigating to the workspace.
            animationControl.animationState = AnimationState.FROM_WORKSPACE_SCROLL
            // The reference position is written into settings before navigation, for the worksheet
            // opened later.
            presenter?.updateReferencePositionInSettings(settings)

            // Go to the workspace editor so we can have an animated transition.
            val navigation = ScreenNavigator.get(context)
                    ?.buildNavigation(WorkspaceEditorScreen())
            navigation?.go()
            Handler(Looper.getMainLooper()).postDelayed({
                WorkspaceManager.setSelectedWorksheet(worksheetIndex)
                animationControl.animationState = AnimationState.FROM_EDITOR
            }, 485L)
        }
    }

    override fun getReadingPanelKind() = ReadingPanelKind.PASSAGE_LIST_DOCUMENT

    /**
     * Order matters here. The ConstraintSet is cloned right after the container is set, and both
     * animate methods change that cloned state. The header is inflated against listView without
     * attaching and then added as a list header, so it scrolls with the passages.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        TrackerUtility.sendView("/documents/passageLists", documentId)
        val viewBinding = PassageListDocumentBinding.inflate(inflater, container, false)
        passageListContainer = viewBinding.passageListContainer

        controlService = WorkspaceControlService.get(context)
        // The toolbar's root is handed to the control service as the top control; the subscription
        // is kept for later release.
        topControlSubscription = controlService?.attachTopControl(viewBinding.passageListToolbar.root)
        passageListContainer.setOnClickListener(sendTapClickListener)
        constraintSet.clone(passageListContainer)

        invalidTextView = viewBinding.invalidText
        progressBar = viewBinding.progressBar

        multiSelectTrashButton = viewBinding.selectionOptions.multiSelectOptions
        numberSelected = viewBinding.selectionOptions.numberSelected
        selectionOptions = viewBinding.selectionOptions.selectionOptions
        listView = viewBinding.passageListRecycler

        val headerBinding = PassageListDocumentTopBinding.inflate(inflater, listView, false)
        listView.addHeaderView(headerBinding.root)
        passagesCountTextView = headerBinding.passagesCount
        modeButton = headerBinding.modeButton
        sortButton = headerBinding.sortButton
        translationText = headerBinding.passageListTranslationText

        // Hides the host's reading action bar, because this fragment brings its own toolbar.
        parent.readingActionBar?.setVisibility(View.GONE)
        toolbarContainer = viewBinding.passageListToolbar.root
        toolbar = viewBinding.passageListToolbar.toolbar
        // No navigation icon in normal mode; select mode sets a close icon.
        toolbar.navigationIcon = null

        modeButton.setOnClickListener { this.presenter?.onDisplayModeClicked() }
        // The popup is given the presenter's getSelectedSort, or 0 when there is no presenter.
        PopupMenu(getActions(), requireContext()).showOnClicked(sortButton) {
            presenter?.getSelectedSort() ?: 0
        }

        headerBinding.passageListTranslationHeader.setOnClickListener(sendTapClickListener)
        headerBinding.passageListHeader.setOnClickListener(sendTapClickListener)

        // Set up multiple selection modes.
        multiSelectTrashButton.colorFilter = getColorFilter(R.attr.toolbarIconColor)
        // Deletes whatever the adapter currently reports as selected.
        multiSelectTrashButton.setOnClickListener {
            adapter?.let {
                presenter?.deletePassages(it.selectedPassages)
            }
        }

        translationText.setOnClickListener {
            this.presenter?.onTranslationClicked()
        }

        return viewBinding.root
    }

    override fun closeDocumentPanel(documentId: String?) {
        // The !! throws if a null id arrives, because the superclass call takes a non-null id.
        super.closeDocumentPanel(documentId!!)
    }

    /**
     * Forces the controls visible, without animation, if they were hidden. It drops the toolbar's
     * control subscription, swaps the menu for a tinted close icon and disables mode and sort. It
     * then selects the starting passage, which may be null, and shows the selection bar with its
     * margin.
     */
    override fun enterSelectMode(passageData: PassageData?) {
        controlService?.let {
            if (!it.showingControls()) {
                it.show()
                animateToControlsShown(false)
            }
        }
        this.topControlSubscription?.unsubscribe()
        toolbar.menu.clear()
        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.ic_menu_x_24_blue, null)?.also { it.colorFilter = getColorFilter(R.attr.toolbarIconColor) }
        toolbar.setNavigationOnClickListener {
            this.presenter?.onSelectModeExit()
        }

        modeButton.isEnabled = false
        sortButton.isEnabled = false

        adapter?.select(passageData)
        adapter?.notifyDataSetChanged()
        selectionOptions.visibility = View.VISIBLE
        adjustBottomControlMargin(true)
        // The message bar is hidden and forgotten so it cannot cover the selection bar.
        messagebar?.hide()
        messagebar = null
    }

    /**
     * Undoes enterSelectMode: it rebuilds the normal menu, re-enables mode and sort, hides the
     * selection bar, attaches the toolbar to the control service again and shows the controls.
     */
    override fun exitSelectMode() {
        toolbar.navigationIcon = null
        onCreatePaneOptionsMenu()
        modeButton.isEnabled = true
        sortButton.isEnabled = true
        adapter?.notifyDataSetChanged()
        selectionOptions.visibility = View.GONE
        topControlSubscription = controlService?.attachTopControl(toolbarContainer)
        controlService?.show()
    }

    /**
     * Zero hides the counter, tints the trash button gray and disables it. A positive count
     * restyles only on the change from hidden. For example, going from 0 to 3 runs the second
     * branch, while 3 to 4 runs neither branch and only updates the text.
     */
    override fun setSelectedCount(count: Int) {
        when {
            count == 0 -> {
                numberSelected.visibility = View.GONE
                multiSelectTrashButton.setColorFilter(getColorFilter(R.attr.menuItemIconTintColor))
                multiSelectTrashButton.isEnabled = false
            }
            count > 0 && numberSelected.visibility != View.VISIBLE -> {
                numberSelected.visibility = View.VISIBLE
                multiSelectTrashButton.setColorFilter(getColorFilter(R.attr.toolbarIconColor))
                multiSelectTrashButton.isEnabled = true
            }
        }
        numberSelected.text = getString(R.string.notes_selected_count, count)
    }

    /**
     * The flag is kept along with the view, so later layout animations keep this visibility.
     */
    override fun showProgressBar(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
        progressBarVisible = show
    }

    //region Document View Hooks

    override fun onDocumentChanged() {
        // Accepts only documents whose kind name is "PassageList" and throws otherwise; it then
        // passes the info to the presenter.
        this.documentInfo?.let { documentInfo ->
            if (documentInfo.documentKind.name != "PassageList") {
                throw IllegalStateException("PassageListFragment: documentInfo should not be null")
            }
            presenter?.updateDocumentInfo(documentInfo)
        }
    }

    /**
     * Applies the same kind check. It closes any old presenter before making a new one for this
     * document, and initializes it at once only if views are interactive; otherwise onResume does
     * it.
     */
    override fun onDocumentInfoChanged() {
        this.documentInfo?.let { documentInfo ->
            if (documentInfo.documentKind.name != "PassageList") {
                throw IllegalStateException("PassageListFragment: documentInfo should not be null")
            }
            presenter?.close()
            presenter = PassageListPresenter(this, this.documentInfo!!)
            if (m_viewsInteractive) {
                presenter?.initialize()
            }
        }
    }

    /**
     * The flag keeps the invalid text visible through later animations, and rebuilding the menu
     * refreshes the items that depend on m_documentValid.
     */
    override fun onDocumentInvalidated() {
        invalidTextView.visibility = View.VISIBLE
        invalidTextVisible = true
        onCreatePaneOptionsMenu()
    }

    override fun isDocumentTitleEditable() = true

    override fun getLocalizedDocumentKind(): String = getString(R.string.passage_list)
    //endregion

    override fun onCreatePaneOptionsMenu() {
        // The toolbar is only set in onCreateView, so this returns early until a view exists.
        if (view == null) {
            return
        }

        val menu = toolbar.menu
        // The menu is cleared and inflated again each time, so calls from exitSelectMode or
        // invalidation start from the same state.
        menu.clear()
        val menuInflater = MenuInflater(context)
        menuInflater.inflate(R.menu.documents_toolbar_menu, menu)

        // Add an item is always valid.
        val addContentsItem = toolbar.menu.findItem(R.id.add_passage)
        addContentsItem.isVisible = true
        addContentsItem.icon.colorFilter = getColorFilter(R.attr.toolbarIconColor)

        val menuIconFilter = getColorFilter(R.attr.menuItemIconTintColor)

        val renameTitleItem = toolbar.menu.findItem(R.id.rename_document_title)
        // Rename is allowed only for a valid document whose title is editable; favorites below
        // need only a valid document.
        renameTitleItem.isEnabled = m_documentValid && isDocumentTitleEditable()
        renameTitleItem.icon.colorFilter = menuIconFilter

        val multiSelectItem = toolbar.menu.findItem(R.id.select_items)
        multiSelectItem.isVisible = true
        multiSelectItem.icon.colorFilter = menuIconFilter

        val addToFavoritesItem = toolbar.menu.findItem(R.id.add_to_favorites)
        addToFavoritesItem.isEnabled = m_documentValid
        addToFavoritesItem.icon.colorFilter = menuIconFilter

        val settingsItem = toolbar.menu.findItem(R.id.documents_view_settings)
        settingsItem.icon.colorFilter = menuIconFilter

        // The listener is set again because select mode clears the menu.
        toolbar.setOnMenuItemClickListener(defaultMenuItemListener)
    }

    /**
     * Rename passage list.
     */
    private fun renamePassageList() {
        // Prefills the dialog with the toolbar's current title; the new title goes through
        // setDocumentTitleCore to the presenter.
        val renameDocumentDialog = RenameDocumentDialog(context)
        renameDocumentDialog.createPopupDialog(
                getString(R.string.passage_list_rename),
                toolbar.title.toString()) { newTitle -> setDocumentTitleCore(newTitle) }
    }

    //region BroadcastReceivers
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Controls-changed broadcasts only move the selection bar, and only in select mode.
        // Animating broadcasts only re-lay out the list, and only outside select mode, because
        // select mode keeps the controls shown. Missing extras count as false.
        override fun onReceive(context: Context, intent: Intent) {
            if ("WorkspaceControlService.SHOWING_CONTROLS_CHANGED" == intent.action && presenter?.isInSelect() == true) {
                val showingControls: Boolean = intent.getBooleanExtra("WorkspaceControlService.EXTRA_SHOWING_CONTROLS", false)
                adjustBottomControlMargin(showingControls)
            }
            if ("WorkspaceControlService.ANIMATING_CONTROLS" == intent.action && presenter?.isInSelect() != true) {
                if (intent.getBooleanExtra("WorkspaceControlService.EXTRA_ANIMATING_TO_SHOW_CONTROLS", false)) {
                    animateToControlsShown()
                } else {
                    animateToControlsHidden()
                }
            }
        }
    }
    //endregion

    //region Lifecycle Hooks
    override fun onResume() {
        // Initializes the presenter on every resume. It matches the layout to the current control
        // state before listening, since a change made while paused sends no broadcast here.
        super.onResume()
        this.presenter?.initialize()
        if (controlService?.showingControls() == true) {
            animateToControlsShown()
        } else {
            animateToControlsHidden()
        }
        registerForControlChanges()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with registerForControlChanges in onResume.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(receiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the presenter and releases the toolbar's control subscription.
        this.presenter?.close()
        topControlSubscription?.unsubscribe()
    }
    //endregion

    //region ClickListeners
    private val sendTapClickListener = View.OnClickListener {
        // Forwards a tap to the control service only when a presenter exists and is not in select
        // mode; with no presenter the comparison is false and no tap is sent.
        if (presenter?.isInSelect() == false) {
            this.controlService?.sendSingleTap()
        }
    }
    //endregion

    private val constraintSet = ConstraintSet()
}
