/*
 * Runs the action bar of a reading pane: it inflates the bar into a host container and switches it
 * between a compact bar and an expanded omnibox. The expanded omnibox fills the container and
 * lists actions that an OmniboxPresenter produces from the typed text. onCreateView must run first
 * because it assigns every lateinit view and the presenter; onResume then registers keyboard and
 * back-button observers that onPause releases. The mode lives in omniboxActive and is changed only
 * through omniboxActive(Boolean), which keeps the text watcher, focus, cursor, presenter list and
 * animated layout in step. The last subtitle is cached, so closing the omnibox puts it back in the
 * text field over whatever the user typed.
 */
package com.solvolio.commonlogos.reading.actionbar

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Point
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import androidx.transition.TransitionManager
import com.solvolio.architecture.Subscription
import com.solvolio.architecture.keyboard.KeyboardVisibilityProvider
import com.solvolio.commonlogos.ApplicationActivity
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsModel
import com.solvolio.commonlogos.app.IBackButtonHandler
import com.solvolio.commonlogos.app.IBackButtonListener
import com.solvolio.commonlogos.app.TextWatcherAdapter
import com.solvolio.commonlogos.app.getDimension
import com.solvolio.commonlogos.reading.PaneActionBarContainer
import com.solvolio.commonlogos.reading.ResourceTitleTextView
import com.solvolio.commonlogos.resourcedisplay.PaneMenu
import com.solvolio.commonlogos.resourcedisplay.SwipeDragSelection
import com.solvolio.utility.StringUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ClearableAutoCompleteTextView
import com.solvolio.utility.android.ContextUtility
import com.solvolio.utility.android.WindowUtility
import com.solvolio.workspace.WorkspaceControlService

/**
 * @property config see [ActionBarConfig] and the [DEFAULT_CONFIG].
 */
class ReadingActionBar(val config: ActionBarConfig = DEFAULT_CONFIG) : IReadingActionBar,
    IOmniboxView {
    
    /**
     * Options that decide which optional views appear; upButtonHandler receives the clicked view,
     * and preNavigationAction is handed to the presenter unchanged.
     */
    data class ActionBarConfig(
        val showUpButton: Boolean,
        val upButtonHandler: (View)->Unit,
        val canShowSeekBar: Boolean,
        val canShowVersePicker: Boolean,
        val canShowTitle: Boolean,
        val preNavigationAction: ()->Unit
    )
    
    /**
     * Net count of showProgressBar(true) calls minus showProgressBar(false) calls; the spinner
     * shows only while it is above zero.
     */
    private var progressBarVisibleCounter = 0
    private lateinit var presenter: OmniboxPresenter
    private lateinit var actionBarView: IActionBarView
    private lateinit var settingsModel: SettingsModel
    private var backButtonSubscription: Subscription? = null
    /**
     * True while the omnibox is expanded for input; omniboxActive(Boolean) checks it against the
     * requested state so each transition runs its side effects once.
     */
    private var omniboxActive = false
    private lateinit var keyboardVisibilityProvider: KeyboardVisibilityProvider
    /**
     * Set by drillDown so that the keyboard-hidden event caused by its own hideSoftKeyboard does
     * not close the omnibox; the next keyboard visibility callback clears it.
     */
    private var ignoreKeyboardClose = false
    /**
     * Subtitle after font rendering; it is cached separately because the text field holds the
     * user's typing while the omnibox is active.
     */
    private var subtitleText: CharSequence? = null

    private lateinit var container: ViewGroup
    private lateinit var layout: ConstraintLayout
    internal lateinit var omniboxTextView: ClearableAutoCompleteTextView
    private lateinit var versePicker: ImageButton
    private lateinit var titleView: ResourceTitleTextView
    private lateinit var actionBarContainer: PaneActionBarContainer
    private lateinit var panelSpecificViewContainer: FrameLayout
    private lateinit var progressBar: ProgressBar
    private lateinit var omniboxActionsRecyclerView: RecyclerView
    private lateinit var omniboxLowerScreenCover: View
    private lateinit var upButton: ImageView
    
    /**
     * Assigns every lateinit view, the settings model and the presenter, so it must be called
     * before any other member.
     */
    fun onCreateView(
        actionBarView: IActionBarView,
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ) {
        settingsModel = LogosServices.getSettingsModel(actionBarView.requireActivity().applicationContext)
        
        this.container = container
        
        // With attachToRoot true, inflate returns the container, so findViewById is needed to
        // reach the bar's own ConstraintLayout.
        layout = (inflater.inflate(R.layout.reading_pane_action_bar, container, true)
            .findViewById<View>(R.id.reading_pane_action_bar) as ConstraintLayout)
        
        this.actionBarView = actionBarView
        
        versePicker = (layout.findViewById<View>(R.id.verse_picker) as ImageButton)
        omniboxTextView = (layout.findViewById<View>(R.id.omnibox) as ClearableAutoCompleteTextView)
        actionBarContainer = (layout.findViewById<View>(R.id.pane_action_bar_container) as PaneActionBarContainer)
        panelSpecificViewContainer = (layout.findViewById<View>(R.id.panel_specific_view_container) as FrameLayout)
        
        // The presenter gets this bar as its view and can restore its list state from
        // savedInstanceState.
        presenter = OmniboxPresenter(
            this,
            actionBarView.requireContext(),
            actionBarView.worksheetSectionId,
            config.preNavigationAction,
            savedInstanceState
        )
        
        omniboxActionsRecyclerView = layout.findViewById(R.id.omnibox_actions_recycler_view)
        omniboxLowerScreenCover = layout.findViewById(R.id.omnibox_lower_screen_cover)
        progressBar = layout.findViewById(R.id.loading_progress)
        titleView = layout.findViewById(R.id.reading_pane_action_bar_title)
        titleView.visibility = if (config.canShowTitle) { View.VISIBLE } else { View.GONE }
    
        upButton = layout.findViewById(R.id.up)
        upButton.visibility = if (config.showUpButton) { View.VISIBLE } else { View.GONE }
        upButton.setOnClickListener { config.upButtonHandler(it) }
        
        // Consumes every touch on the bar's background so it does not reach views underneath, such
        // as the content behind the expanded omnibox.
        layout.setOnTouchListener(containerTouchListener)
        
        // Submits only on the IME Done action or on a key-down event (such as a hardware Enter);
        // other actions return false, so the system handles them as usual.
        omniboxTextView.setOnEditorActionListener { _, actionId, event ->
            val searchText = omniboxTextView.text.toString()
            when {
                actionId != EditorInfo.IME_ACTION_DONE && (event == null || event.action != KeyEvent.ACTION_DOWN) -> {
                    false
                }
                // With no listener or an empty field the submit is declined, and the omnibox stays
                // open.
                omniboxTextEntrylistener == null || searchText.isEmpty() -> false
                
                else -> {
                    // Collapses first, which removes the text watcher and hides the keyboard
                    // before the listener reacts to the query.
                    omniboxActive(false)
                    omniboxTextEntrylistener!!.getOnQueryTextListener().onQueryTextSubmit(searchText)
                    true
                }
            }
        }
        // Expands on finger down but returns false, so the text field still receives the touch for
        // focus and cursor placement.
        omniboxTextView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) omniboxActive(true)
            false
        }
    
        omniboxActionsRecyclerView.layoutManager = LinearLayoutManager(omniboxActionsRecyclerView.context)
        // No item animator, so lists replaced on each keystroke appear at once instead of
        // cross-fading.
        omniboxActionsRecyclerView.itemAnimator = null
    
        omniboxActive(false)
    }
    
    fun setPanelSpecificView(view: View) {
        panelSpecificViewContainer.addView(view)
    }
    
    fun removePanelSpecificView(view: View) {
        panelSpecificViewContainer.removeView(view)
    }

    /**
     * Shows the workspace controls, focuses and expands the omnibox, then opens the soft keyboard
     * on it.
     */
    fun activate() {
        val context = actionBarView.requireContext()
        WorkspaceControlService.get(context)?.show()

        omniboxTextView.requestFocus()
        omniboxActive(true)
        WindowUtility.showSoftKeyboard(context, omniboxTextView)
    }

    fun setTitle(fullTitle: String?, shortTitle: String?) {
        titleView.setText(fullTitle, shortTitle)
        titleView.refreshText(true)
    }

    /**
     * Resolves the theme attribute to a color resource id; SRC_IN then keeps the icon's shape but
     * paints it entirely in that color.
     */
    override fun setNavigationIcon(imageResourceId: Int, listener: View.OnClickListener) {
        val attrs = TypedValue()
        versePicker.context.theme.resolveAttribute(R.attr.actionBarButtonColor, attrs, true)
        val color = attrs.resourceId
        
        // The picker shows only while the omnibox is collapsed, the pane shows a resource and the
        // config allows it.
        versePicker.visibility = if (omniboxActive || !isResourceView() || !config.canShowVersePicker) {
            View.GONE
        } else {
                View.VISIBLE
            }
        versePicker.setImageResource(imageResourceId)
        versePicker.setColorFilter(ContextCompat.getColor(layout.context, color), PorterDuff.Mode.SRC_IN)
        versePicker.setOnClickListener(listener)
    }

    fun orientationChanged() {
        // On rotation the title is re-evaluated: it shows only in resource panes on tall displays
        // and only when the config allows titles.
        titleView.visibility = if (config.canShowTitle && isResourceView() && ApplicationUtility.isTallDisplay()) View.VISIBLE else View.GONE
    }

    override fun setSubtitle(subtitle: String?) {
        val formattedSubTitle = StringUtility.renderWithBestFonts(subtitle)
    
        // The field is updated only while collapsed, so an open omnibox never loses the user's
        // typing; the cache below is updated in both cases.
        if (!omniboxActive) {
            updateOmniboxOnUIThread {
                omniboxTextView.setText(formattedSubTitle)
            }
        }
        subtitleText = formattedSubTitle
    }

    /**
     * Returns the field's current contents, which during input are the typed text rather than the
     * subtitle.
     */
    fun getSubtitle(): String {
        return StringUtility.emptyIfNull(omniboxTextView.text.toString())
    }

    fun setVisibility(visibility: Int) {
        // Changes the visibility of the bar layout's parent view, so the bar and anything else in
        // that parent appear or disappear together.
        if (layout.parent is View) { (layout.parent as View).visibility = visibility }
    }

    /**
     * @param force FALSE = don't force the bars into an absolute state, TRUE = use the value of
     * [actionsShouldBeVisible]
     */
    @JvmOverloads
    fun setActionVisibility(actionsShouldBeVisible: Boolean, force: Boolean = false) {
        // Any open omnibox is closed and the subtitle restored before the bars change.
        resetOmniBox()
        
        // When force is false, the user's always-show setting can keep the bars visible. When
        // force is true, the requested value replaces it, so setActionVisibility(false, true)
        // hides them even with the setting on.
        val alwaysShowPaneActionBars = if (force) actionsShouldBeVisible else settingsModel.alwaysShowPaneActionBars
        // Example: actionsShouldBeVisible false, force false, setting on and bars gone;
        // alwaysShowPaneActionBars is true, so this branch fades them in.
        if ((actionsShouldBeVisible || alwaysShowPaneActionBars) && actionBarContainer.visibility != View.VISIBLE) {
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(ObjectAnimator.ofFloat(actionBarContainer, "alpha", 0f, 1f))
            animatorSet.setDuration(300).start()
            // Becomes visible at once while the alpha animation raises it from 0 to 1 over 300 ms.
            actionBarContainer.visibility = View.VISIBLE // Make the view visible
            titleView.refreshText(true)
        } else if (!actionsShouldBeVisible && !alwaysShowPaneActionBars && actionBarContainer.visibility == View.VISIBLE) {
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(ObjectAnimator.ofFloat(actionBarContainer, "alpha", 1f, 0f))
            animatorSet.setDuration(300).start()
            actionBarContainer.visibility = View.GONE
        }
    }

    fun isOmniBoxShowing(): Boolean {
        return omniboxActive
    }

    /**
     * Used by the back button: collapses the omnibox and discards typed text by restoring the
     * cached subtitle.
     */
    fun resetOmniBox() {
        closeOmniBox()
        // Posted, so the text is set after closeOmniBox has already removed the text watcher, and
        // the presenter does not see it as input.
        updateOmniboxOnUIThread{ omniboxTextView.setText(subtitleText) }
    }

    override fun closeOmniBox() {
        omniboxActive(false)
    }

    override fun setOmniBoxText(text: String) {
        updateOmniboxOnUIThread { omniboxTextView.setText(text) }
    }

    fun isOverflowMenuShowing(): Boolean {
        return actionBarContainer.isOverflowMenuShowing()
    }

    fun closeOverflowMenu() {
        actionBarContainer.closeOverflowMenu()
    }

    private var omniboxTextEntrylistener: IReadingActionBarEditTextListener? = null // may be null
    /**
     * A null listener restores the defaults: empty hint, IME options 0, and editing and clear
     * button enabled.
     */
    override fun setActionBarEditTextListener(listener: IReadingActionBarEditTextListener?) {
        omniboxTextEntrylistener = listener
        omniboxTextView.hint = listener?.getHintText() ?: ""
        omniboxTextView.imeOptions = listener?.getImeOptions() ?: 0
        val allowEditingText = listener?.allowEditingText() ?: true
        omniboxTextView.isEnabled = allowEditingText
        omniboxTextView.setClearButtonVisible(allowEditingText)
    }

    fun onCreatePaneOptionsMenu(menu: PaneMenu?) {
        actionBarContainer.setPaneMenuData(menu)
    }

    /**
     * Example: two true calls and one false leave the counter at 1, so the spinner stays visible;
     * an extra false call makes it negative, and later true calls must first bring it back above
     * zero.
     */
    override fun showProgressBar(visible: Boolean) {
        progressBarVisibleCounter += if (visible) 1 else -1
        progressBar.visibility = if (progressBarVisibleCounter <= 0) View.GONE else View.VISIBLE
    }
    
    /**
     * Hides the keyboard without closing the omnibox, then loads the children of parentItem into
     * the list.
     */
    override fun drillDown(parentItem: OmniboxDrillDownActionListItem) {
        ignoreKeyboardClose = true
        hideSoftKeyboard()
        presenter.refreshOmniboxListItems(parentItem)
    }
    
    fun onResume() {
        // A new provider is created on each resume. Every visibility or height change recomputes
        // the list height, and a hidden keyboard closes the omnibox unless a drill-down set
        // ignoreKeyboardClose.
        keyboardVisibilityProvider = KeyboardVisibilityProvider(
            visibilityObserver = { adjustRecyclerViewHeight(); if (ignoreKeyboardClose) { ignoreKeyboardClose = false } else if (!it) { closeOmniBox() } },
            visibleHeightChangeObserver = { adjustRecyclerViewHeight() }
        )
    
        // The null check stops repeated resumes without a pause from registering a second back
        // listener.
        if (backButtonSubscription == null) {
            backButtonSubscription = (actionBarView.requireActivity() as IBackButtonHandler).addBackButtonListener(
                object : IBackButtonListener {
                    override fun onBackPressed(): Boolean {
                        // Back is consumed only while the omnibox is open; otherwise it passes on
                        // to other handlers.
                        return if (omniboxActive) { resetOmniBox(); true } else { false }
                    }
                    
                    override fun onBackLongPressed(): Boolean {
                        return false
                    }
                }
            )
        }
    }
    
    fun onPause() {
        // Requires a prior onResume; otherwise the lateinit provider throws
        // UninitializedPropertyAccessException.
        keyboardVisibilityProvider.close()
        backButtonSubscription?.unsubscribe()
        backButtonSubscription = null
    }
    
    fun onSaveInstanceState(outState: Bundle) {
        presenter.saveState(outState)
    }
    
    fun onDestroyView() {
    }

    override fun updateOmniboxItems(items: List<OmniboxListItem>) {
        // The adapter exists only after showOmnibox(true) created it; before that, the safe cast
        // leaves null and the update does nothing.
        val omniboxActionListAdapter = (omniboxActionsRecyclerView.adapter as OmniboxActionListAdapter?)
        omniboxActionListAdapter?.setItems(items)
        // Scrolls to the top so a new result list starts from its first item.
        omniboxActionsRecyclerView.scrollToPosition(0)
    }
    
    override fun appendOmniboxItems(items: List<OmniboxListItem>) {
        val omniboxActionListAdapter = (omniboxActionsRecyclerView.adapter as OmniboxActionListAdapter?)
        omniboxActionListAdapter?.appendItems(items)
    }
    
    private fun omniboxActive(active: Boolean) {
        // Calls that repeat the current state do nothing, so focus, keyboard and presenter work
        // happen once per change.
        if (omniboxActive != active) {
            omniboxActive = active
            omniboxTextView.setClearButtonVisible(active)
            if (active) actionBarView.closePopup()
            else {
                // A zero-width selection at 0 removes any highlighted range before focus is
                // dropped.
                omniboxTextView.setSelection(0,0) // forcibly remove the selection
                omniboxTextView.clearFocus()
            }
    
            val hostingActionPanelKind = actionBarView.actionBarPanelKind
            // Only panel kinds that use the omnibox get the presenter list and the expanded
            // layout; other kinds only toggle the cursor.
            if (hostingActionPanelKind.usesOmnibox) {
                if (active) {
                    val resource = actionBarView.resource
                    presenter.prepare(hostingActionPanelKind, resource?.resourceId)
                    // Seeds the list with the field's current text, such as the subtitle, before
                    // the user types.
                    presenter.refreshOmniboxListItems(omniboxTextView.text.toString())
                }
                // The cursor stays hidden during the expand animation; the transition end listener
                // in showOmnibox turns it back on.
                omniboxTextView.isCursorVisible = false
                showOmnibox(active)
        
                if (!active) {
                    // After collapsing, the presenter's list and query state are cleared so the
                    // next expansion starts fresh.
                    presenter.resetOmniboxList()
                    presenter.clear()
                }
            }
            else omniboxTextView.isCursorVisible = active
    
            // The watcher is attached only while active, so subtitles set programmatically are
            // never passed to the presenter as input.
            if (active) omniboxTextView.addTextChangedListener(omniboxTextChangeListener)
            else {
                omniboxTextView.removeTextChangedListener(omniboxTextChangeListener)
                hideSoftKeyboard()
            }
        }
    }
    
    /**
     * Forwards every edit to the presenter, which rebuilds the action list.
     */
    private val omniboxTextChangeListener = TextWatcherAdapter { text -> presenter.keyboardInput(text) }

    // Intercept all touches meant for the background.
    private val containerTouchListener = View.OnTouchListener { _, _ -> true }
    
    private fun showOmnibox(show: Boolean) {
        Log.d("ReadingActionBar", "showOmnibox $show")
        // Assumes a SwipeDragSelection exists for the context; the !! throws NullPointerException
        // otherwise.
        val selection = SwipeDragSelection.get(actionBarView.requireContext())!!
        selection.touchDragSelectionHandledByResource = show
    
        // Each expansion gets a new adapter, so items from an earlier session never reappear.
        if (show) { omniboxActionsRecyclerView.adapter = OmniboxActionListAdapter(presenter) }
    
        // create the animation
        val transition = AutoTransition()
        transition.startDelay = 0
        transition.duration = OMNIBOX_DISPLAY_TRANSFORMATION_SPEED
        transition.addListener(object : TransitionListenerAdapter() {
            override fun onTransitionEnd(endedTransition: Transition) {
                // Detaches itself, so the callback runs only for this one transition.
                transition.removeListener(this)
        
                if (show) {
                    Log.d("ReadingActionBar", "transition finished")
                    omniboxTextView.isCursorVisible = true
                    // Selects all text after the animation, so the first keystroke replaces the
                    // subtitle.
                    omniboxTextView.selectAll()
                }
            }
        })
        // Must be called before the size and constraint changes below; AutoTransition then
        // animates from the old layout to the new one.
        TransitionManager.beginDelayedTransition(container, transition)
    
        // setup the layout sizes
        val newSize = if (show) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        val layoutSize = container.layoutParams
        layoutSize.height = newSize
        container.layoutParams = layoutSize
    
        val thisLayoutSize = layout.layoutParams
        thisLayoutSize.height = newSize
        layout.layoutParams = thisLayoutSize
    
        adjustRecyclerViewHeight()
    
        // Copies the layout's current constraints, changes visibilities and anchors, then applies
        // them all at once so the transition captures a single change.
        val panelConstraints = ConstraintSet()
        panelConstraints.clone(layout)
        panelConstraints.setVisibility(R.id.pane_action_bar_container, if (show) View.GONE else View.VISIBLE)
        panelConstraints.setVisibility(R.id.up,                        if (!show && config.showUpButton) View.VISIBLE else View.GONE)
        panelConstraints.setVisibility(R.id.verse_picker,              if (!show && isResourceView() && config.canShowVersePicker) View.VISIBLE else View.GONE)
        panelConstraints.setVisibility(R.id.panel_specific_view_container, if (show) View.GONE else View.VISIBLE)
        panelConstraints.setVisibility(R.id.omnibox_actions_recycler_view, if (show) View.VISIBLE else View.GONE)
        panelConstraints.setVisibility(R.id.omnibox_lower_screen_cover,    if (show) View.VISIBLE else View.GONE)
    
        // When expanded, the omnibox stretches to the parent's edges; when collapsed, it is
        // bounded by the normal-position guide.
        val omniboxNormalPositionGuideId = if (show) ConstraintSet.PARENT_ID else R.id.omnibox_normal_position_guide
        panelConstraints.connect(R.id.omnibox, ConstraintSet.LEFT, omniboxNormalPositionGuideId, ConstraintSet.LEFT)
        panelConstraints.connect(R.id.omnibox, ConstraintSet.RIGHT, omniboxNormalPositionGuideId, ConstraintSet.RIGHT)
        panelConstraints.applyTo(layout)
    }
    
    private fun isResourceView(): Boolean {
        return actionBarView.actionBarPanelKind.isResource
    }
    
    private fun adjustRecyclerViewHeight() {
        // The height stays 0 while the omnibox is collapsed or before onResume has created the
        // provider.
        var height = 0
        if (omniboxActive && this::keyboardVisibilityProvider.isInitialized) {
            val keyboardHeight: Int
            if (keyboardVisibilityProvider.keyboardShowing) {
                keyboardHeight = keyboardVisibilityProvider.getLastKeyboardHeight()
            } else {
                // we don't yet know the keyboard's height, but in the meantime we use a reasonably good value based on the bottom padding for the indent content
                keyboardHeight = getDimension(R.dimen.workspaceContentBottomPadding).toInt()
            }
        
            val loc = IntArray(2)
            omniboxActionsRecyclerView.getLocationOnScreen(loc)
            val relativeYCoordinate = loc[1]
        
            val point = Point()
            actionBarView.requireActivity().windowManager.defaultDisplay.getSize(point)
            // Example: display height 2000, keyboard 800 and list top at y 300 give a list height
            // of 2000 − 800 − 300 = 1100 pixels.
            height = point.y - keyboardHeight - relativeYCoordinate
        }
        
        val layoutParams = omniboxActionsRecyclerView.layoutParams
        layoutParams.height = height
        omniboxActionsRecyclerView.layoutParams = layoutParams
    }
    
    private fun hideSoftKeyboard() {
        (ContextUtility.getActivity(omniboxTextView.context) as ApplicationActivity).hideSoftKeyboard()
    }
    
    private fun updateOmniboxOnUIThread(task: () -> Unit) {
        // Runs the task on the view's UI thread after the work already queued, so callers on any
        // thread may update the text.
        omniboxTextView.post(task)
    }

    companion object {
        /**
         * Duration in milliseconds of the expand and collapse transition.
         */
        private val OMNIBOX_DISPLAY_TRANSFORMATION_SPEED: Long = 70
        /**
         * Used when no config is given: no up button, seek bar, verse picker and title allowed,
         * and no-op handlers.
         */
        private val DEFAULT_CONFIG = ActionBarConfig(
            showUpButton = false,
            upButtonHandler = {},
            canShowSeekBar = true,
            canShowVersePicker = true,
            canShowTitle = true,
            preNavigationAction = {}
        )
    }
}
