/*
 * Shows the current workspace as a horizontal pager of worksheets, with a bottom bar of navigation
 * buttons and an audio player strip above it. In onCreate it loads the workspace from
 * WorkspaceManager into the worksheet adapter and subscribes to worksheet and workspace changes
 * for the fragment's whole lifetime. View-bound subscriptions and a local broadcast receiver live
 * only between onCreateView and onDestroyView. Moving to a worksheet that is not already visible
 * goes through the workspace editor screen: the fragment sets an animation state, opens the
 * editor, then after 485 ms adds or selects the worksheet and sets the state to FROM_EDITOR. The
 * audio player's bottom padding is animated to follow the control bar as it shows or hides.
 */
package com.solvolio.workspace

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager.widget.ViewPager
import com.solvolio.animation.RangeAnimatorBuilder
import com.solvolio.architecture.Subscription
import com.solvolio.architecture.unsubscribeAll
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.StoreActivity
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.AnimationState
import com.solvolio.commonlogos.app.AppFeature
import com.solvolio.commonlogos.app.IAnimationControl
import com.solvolio.commonlogos.app.IToggleNavigationDrawer
import com.solvolio.commonlogos.app.getDimension
import com.solvolio.commonlogos.audio.AudioPlayerMotionLayout
import com.solvolio.commonlogos.audio.IAudioPlayerOpened
import com.solvolio.commonlogos.databinding.WorkspaceBinding
import com.solvolio.commonlogos.onboarding.IOnboardingDialogButtonPressed
import com.solvolio.commonlogos.onboarding.OnboardingDialogUtility
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility
import com.solvolio.navigation.FactbookAppCommand
import com.solvolio.navigation.Navigable
import com.solvolio.navigation.Screen
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.navigation.SearchAppCommand
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.PathInterpolatorCompatUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ContextUtility
import com.solvolio.utility.android.LengthUtility
import com.solvolio.utility.android.PackageManifest
import com.solvolio.view.WorkspaceViewPager
import com.solvolio.workspace.model.Worksheet
import com.solvolio.workspace.model.Workspace
import com.solvolio.workspace.model.WorkspaceManager

/**
 * Navigable lets navigate() receive screen bundles, and the two callback interfaces let the
 * onboarding dialog and the audio player call back into this fragment; the enter and exit
 * animators are supplied through WorkspaceAnimationFragment overrides.
 */
class WorkspaceFragment : WorkspaceAnimationFragment(), Navigable, IOnboardingDialogButtonPressed, IAudioPlayerOpened {
    private var _binding: WorkspaceBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws,
     * which is why paths that may run without a view use _binding?. instead.
     */
    private val binding get() = _binding!!
    private lateinit var adapter: WorkspaceWorksheetAdapter
    private lateinit var animationControl: IAnimationControl
    /**
     * Set only when the editor button hides a player that was showing, so navigate() brings the
     * player back only in that case; it is cleared once the player is restored.
     */
    private var showAudioPlayerOnReturnFromEditor: Boolean = false

    /**
     * Assigned in onCreate through onWorkspaceUpdated, so it is set before onResume and the
     * navigation helpers read selectedIndex from it; the workspace observer below does not
     * reassign it.
     */
    lateinit var workspace: Workspace

    override fun navigate(bundle: Bundle) {
        // The bundle must carry a WorkspaceScreen under "Screen"; if that entry is missing, the
        // non-null assertion throws.
        val screen = bundle.getParcelable<WorkspaceScreen>("Screen")!!
        val worksheet = screen.newWorksheet
        if (worksheet != null) {
            // True when no current worksheet shares the new one's id, including when the list is
            // empty; if the id is already present, nothing is opened.
            val needToAppend = WorkspaceManager.currentWorkspace.worksheets.all { it.id != worksheet.id }
            if (needToAppend) {
                // The state is set before the navigation call, so it is already in place when the
                // editor screen receives the new worksheet; the worksheet is not added to the
                // pager here.
                animationControl.animationState = AnimationState.FROM_WORKSPACE_ADD
                ScreenNavigator.get(context)?.buildNavigation(WorkspaceEditorScreen(worksheet))?.excludeFromHistory()?.go()
            }
        }

        // Restore the audio player that was hidden when the workspace editor was opened
        if (showAudioPlayerOnReturnFromEditor) {
            _binding?.audioPlayer?.audioMotionLayout?.visibility = View.VISIBLE
            showAudioPlayerOnReturnFromEditor = false
        }
    }

    /**
     * Holds the WorkspaceManager observers registered in onCreate; they outlive any one view and
     * are released in onDestroy, so the helpers they call must cope with a missing view.
     */
    private val fragmentSubscriptions: MutableList<Subscription> = mutableListOf();
    /**
     * Released in onDestroyView; it holds the pager and bottom-control attachments, which hold
     * views.
     */
    private val subscriptions: MutableList<Subscription> = mutableListOf();

    // region Fragment implementation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created before any view exists, so the observers and onViewCreated share one adapter
        // instance across view recreations.
        adapter = WorkspaceWorksheetAdapter(childFragmentManager);
        // The hosting activity must implement IAnimationControl; otherwise this cast throws.
        animationControl = activity as IAnimationControl

        val workspaceManager = WorkspaceManager

        // Runs before the view exists, so only the adapter and the workspace field are filled; the
        // pager lookup inside returns null, and the pager is set to the selection later in
        // onResume.
        onWorkspaceUpdated(workspaceManager.currentWorkspace)

        workspaceManager.observeWorksheets(object : WorkspaceManager.WorksheetsObserver {
            // The animate flag chooses between navigateToWorksheet, which may pass through the
            // editor and select after a delay, and an immediate page change without animation.
            override fun onAdded(index: Int, worksheet: Worksheet, animate: Boolean) {
                adapter.addItem(index, worksheet)
                updateWorkspaceEditorIcon()
                if (animate) {
                    navigateToWorksheet(index)
                } else {
                    setSelectedWorksheet(index)
                }
            }

            override fun onRemoved(index: Int) {
                adapter.removeItem(index)
                updateWorkspaceEditorIcon()
            }

            override fun onSelected(index: Int) {
                this@WorkspaceFragment.setSelectedWorksheet(index)
            }

            override fun onNavigated(index: Int) {
                navigateToWorksheet(index)
            }

            override fun onSplitterPositionChanged() {}
        }).addTo(fragmentSubscriptions)

        workspaceManager.observeWorkspace(object : WorkspaceManager.WorkspaceObserver {
            // Replaces the whole page list, refreshes the worksheet count badge, then jumps
            // without animation to the workspace's selected index.
            override fun onChanged(workspace: Workspace) {
                val worksheets = workspace.worksheets;
                adapter.setItems(worksheets);
                updateWorkspaceEditorIcon()
                setSelectedWorksheet(workspace.selectedIndex)
            }

            override fun onUpdated(workspace: Workspace) {}
        }).addTo(fragmentSubscriptions);
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = WorkspaceBinding.inflate(inflater, container, false)
        // The action must match the string the control service broadcasts exactly;
        // LocalBroadcastManager delivers it only within this app process.
        val filter = IntentFilter().apply {
            addAction("WorkspaceControlService.ANIMATING_CONTROLS")
        }
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, filter)
        // Uses the default argument, so the padding animates toward the service's current control
        // visibility, or to 0 when no service is available.
        updateAudioHeight();

        return binding.root
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "WorkspaceControlService.ANIMATING_CONTROLS" -> {
                    // A missing extra is read as false, which animates the audio padding down to
                    // zero.
                    val showingControls = intent.getBooleanExtra("WorkspaceControlService.EXTRA_ANIMATING_TO_SHOW_CONTROLS", false)
                    updateAudioHeight(showingControls)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState);

        // Subscribe to the workspace control service to configure the bottom and pager components
        val service = WorkspaceControlService.get(context)
        // Both attachments go into the view-scoped list so they are detached in onDestroyView;
        // when the service is null nothing is attached.
        service?.attachPager(binding.workspaceViewPager)?.addTo(subscriptions)
        service?.attachBottomControl(binding.workspaceControlPanel)?.addTo(subscriptions)

        val configuration = CommonLogosServices.getProductConfiguration()
        binding.homeWorkspaceButton.setOnClickListener {
            TrackerUtility.sendEvent("Main Nav", "Home")
            ScreenNavigator.get(context)?.buildNavigation(HomepageScreen())?.excludeFromHistory()?.go()
        }
        binding.libraryWorkspaceButton.setOnClickListener {
            TrackerUtility.sendEvent("Main Nav", "Library", "networkStatus", if (ConnectivityUtility.isConnected(context)) "Online" else "Offline")
            // The library screen returns a command state string; navigateToWorksheet(String)
            // either selects a matching worksheet or adds a new one after the editor transition.
            ScreenNavigator.get(context)?.buildNavigation(libraryScreen)?.excludeFromHistory()?.forResult { settings -> navigateToWorksheet(settings as String) }?.go()
        }

        binding.editorWorkspaceButton.setOnClickListener {
            TrackerUtility.sendEvent("Main Nav", "Workspace Editor")

            // The current page's snapshot is taken first, while its view is still on screen and
            // before the audio player is hidden and the editor is opened.
            takeSnapshot()
            showAudioPlayerOnReturnFromEditor = binding.audioPlayer.audioMotionLayout.visibility == View.VISIBLE

            // Hide the UI for the audio player so that it is only visible in the Workspace
            _binding?.audioPlayer?.audioMotionLayout?.visibility = View.GONE

            CommonLogosServices.getWorkspaceManager().setWorkspaceEditorVisible(true)

            ScreenNavigator.get(context)?.buildNavigation(WorkspaceEditorScreen())?.excludeFromHistory()?.go()
        }
        binding.searchWorkspaceButton.setOnClickListener {
            val command = SearchAppCommand()
            // Nothing in the pager changes here; pages update only when WorkspaceManager reports
            // the added worksheet to the observers registered in onCreate.
            WorkspaceManager.addWorksheet(command.save().toString(), true)
        }

        binding.storeWorkspaceButton.setOnClickListener {
            TrackerUtility.sendEvent("Main Nav", "Store")
            StoreActivity.startStoreActivityHome(context, "Main Nav")
        }

        binding.drawerWorkspaceButton.setOnClickListener {
            val activity = context as IToggleNavigationDrawer
            activity.toggleNavigationDrawer()
        }

        binding.factbookWorkspaceButton.setOnClickListener {
            TrackerUtility.sendEvent("Main Nav", "Factbook")

            val command = FactbookAppCommand()
            WorkspaceManager.addWorksheet(command.save().toString(), true)
        }

        val packageManifest = PackageManifest.tryCreate(context)
        // Store and Factbook are shown only when the display is not small, the app was not
        // installed from one specific store package, and the product configuration lists the STORE
        // feature; otherwise they keep their layout visibility.
        if (!ApplicationUtility.isSmallDisplay() && !packageManifest.isInstalledFrom("com.amazon.venezia") && configuration.getAppFeatureInfoMap().containsKey(AppFeature.STORE)) {
            binding.storeWorkspaceButton.visibility = View.VISIBLE
            binding.factbookWorkspaceButton.visibility = View.VISIBLE
        }

        if (configuration.hasBibleButton()) {
            binding.editorWorkspaceButton.setOnLongClickListener {
                // bibleButtonFirstClick is shared state on WorkspaceManager: while it is true, a
                // long press opens the preferred-Bible picker (and possibly the onboarding dialog)
                // and then clears the flag, so later long presses open the preferred Bible
                // directly.
                if (!WorkspaceManager.bibleButtonFirstClick) {
                    TrackerUtility.sendEvent("Main Nav", "Preferred Bible")
                    val keyLinkManager = LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
                    val preferredBibleResourceId = keyLinkManager.getPreferredBibleResourceId()
                    val command = ResourcePanelUtility.createLogos4AppCommand(preferredBibleResourceId, null, null)
                    // The command string is matched against existing worksheets, so repeated long
                    // presses reuse an open worksheet instead of adding another.
                    navigateToWorksheet(command.toString())
                } else {
                    TrackerUtility.sendEvent("Main Nav", "Set Preferred Bible")
                    ScreenNavigator.get(context)?.buildNavigation(PreferredBibleScreen())?.excludeFromHistory()?.forResult { settings -> navigateToWorksheet(settings as String) }?.go()

                    // Show the Bible button onboarding dialog
                    if (OnboardingDialogUtility.canShowOnboardingForFeature("BibleButton", configuration)) {
                        val title = resources.getString(R.string.onboarding_bible_button_title)
                        val message = resources.getString(R.string.onboarding_bible_button_body)
                        OnboardingDialogUtility.showOnboardingDialog(
                                childFragmentManager,
                                "BibleButton",
                                R.drawable.workspace_control_read_icon_scaled,
                                title, message)
                    }

                    WorkspaceManager.bibleButtonFirstClick = false
                }
                // Returning true consumes the long press, so the editor button's click listener
                // does not also fire.
                true
            }
        }

        binding.workspaceViewPager.setAdapter(adapter)

        val displayMetrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        val maxPageMargin = LengthUtility.scaleDipToPx(32); // The maximum page margin, 32 DIPs in pixels
        // The margin is 8% of the screen width, capped at 32 dp. On a 1080 px screen at density
        // 2.625 this gives 86 px against an 84 px cap, so 84 is used; on 720 px at density 2 it
        // gives 57 against 64, so 57 is used.
        val pageMargin = (displayMetrics.widthPixels * 0.08).toInt()
        binding.workspaceViewPager.pageMargin = Math.min(pageMargin, maxPageMargin)
        binding.workspaceViewPager.setPageMarginDrawable(R.drawable.workspace_view_pager_drop_shadow)

        // Sets the count badge from the adapter, which onCreate has already filled.
        updateWorkspaceEditorIcon()
        AudioPlayerMotionLayout.restartIfAudioWasPlaying()
    }

    /**
     * The divider and the drop shadow are mutually exclusive: showing the audio divider hides the
     * shadow, and the other way round.
     */
    override fun audioPlayerVisible(showAudioDivider: Boolean) {
        binding.dividerLine.visibility = if (showAudioDivider) View.VISIBLE else View.GONE
        binding.dropShadow.visibility = if (showAudioDivider) View.GONE else View.VISIBLE
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Only small displays are reconfigured; larger displays keep their layout-defined control
        // dimensions across rotations.
        if (ApplicationUtility.isSmallDisplay()) {
            // Landscape uses a shorter workspace control with smaller buttons.
            var buttonSize = getDimension(R.dimen.workspaceControlHeightExcludingShadow);
            var controlSize = ContextUtility.obtainStyledIntegerDimension(context, R.attr.workspaceControlHeight);
            // Portrait defaults are buttons at scale 1.0, 8 dp edge margins and a spread chain;
            // landscape overrides these with scale 0.7, 42 dp margins and spread-inside.
            var scale = 1.0f
            var margin: Int = marginInPixels(8)
            val layoutParams = (binding.homeWorkspaceButton.layoutParams as ConstraintLayout.LayoutParams)
            layoutParams.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                controlSize = ContextUtility.obtainStyledIntegerDimension(context, R.attr.workspaceControlHeightLandscapePhone);
                buttonSize = getDimension(R.dimen.workspaceControlHeightExcludingShadowLandscapePhone);
                scale = 0.7f
                margin = marginInPixels(42)

                // Set a chain style so the button items fill all of the available space
                val layoutParams = (binding.homeWorkspaceButton.layoutParams as ConstraintLayout.LayoutParams)
                layoutParams.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_SPREAD_INSIDE
            }
            // Guidelines are positioned from the end, so these values are heights measured up from
            // the bottom of the layout.
            binding.workspaceControlHeightGuideline.setGuidelineEnd(controlSize)
            binding.workspaceControlHeightExcludingShadowGuideline.setGuidelineEnd(buttonSize.toInt())
            binding.homeWorkspaceButton.setScaleX(scale)
            binding.homeWorkspaceButton.setScaleY(scale)
            binding.libraryWorkspaceButton.setScaleX(scale)
            binding.libraryWorkspaceButton.setScaleY(scale)
            binding.editorWorkspaceButton.setScaleX(scale)
            binding.editorWorkspaceButton.setScaleY(scale)
            binding.searchWorkspaceButton.setScaleX(scale)
            binding.searchWorkspaceButton.setScaleY(scale)
            binding.drawerWorkspaceButton.setScaleX(scale)
            binding.drawerWorkspaceButton.setScaleY(scale)
            (binding.homeWorkspaceButton.layoutParams as ConstraintLayout.LayoutParams).leftMargin = margin
            (binding.drawerWorkspaceButton.layoutParams as ConstraintLayout.LayoutParams).rightMargin = margin
            updateWorkspaceEditorIcon()
            // Re-run because the control height may have changed, so the audio padding is
            // retargeted to the new dimension.
            updateAudioHeight();
        }
    }
    // end region

    // region WorkspaceAnimationFragment implementation and tab animation

    override fun createEnterAnimator(): Animator {
        // The same 485 figure is the post delay used by both navigateToWorksheet methods.
        val builder = RangeAnimatorBuilder(485)
        binding.workspaceLayout.buildEnterAnimation(builder)
        val animation = builder.build()
        animation.interpolator = PathInterpolatorCompatUtility.createElegantArrive()
        return animation
    }

    /**
     * Create the exit animation
     *
     * @return The animation
     */
    override fun createExitAnimator(): Animator {
        val builder = RangeAnimatorBuilder(485)
        binding.workspaceLayout.buildExitAnimation(builder)
        val animation: AnimatorSet = builder.build()
        animation.setInterpolator(PathInterpolatorCompatUtility.createElegantArrive())
        return animation
    }

    // endregion

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState);

        // Save the current workspace screen state.
        val state = WorkspaceScreen()
        // Stored under the same "Screen" key that navigate() reads; the worksheet selection itself
        // is restored from WorkspaceManager, not from this bundle.
        outState.putParcelable("Screen", state)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // The control-service subscriptions and the receiver are released before _binding is
        // cleared, because the receiver's updateAudioHeight reads binding.
        subscriptions.unsubscribeAll()
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the model observers registered in onCreate, after the view has already been
        // torn down.
        fragmentSubscriptions.unsubscribeAll()
    }

    override fun onResume() {
        super.onResume()

        // Set before the listener below is added, so this jump is not reported back to
        // WorkspaceManager as a user selection.
        binding.workspaceViewPager.setCurrentItem(workspace.selectedIndex)

        // Each resume adds a listener and onStop clears them all, so repeated resume and stop
        // cycles do not stack listeners; swipes push the new position into WorkspaceManager.
        binding.workspaceViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                WorkspaceManager.setSelectedWorksheet(position)
            }
        })
        val settingsModel = LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext())
        // Paging takes one finger when the scrolling read view setting is on and two fingers
        // otherwise.
        if (settingsModel.isScrollingReadView) {
            binding.workspaceViewPager.setPagingMode(WorkspaceViewPager.PagingMode.SINGLE_FINGER)
        } else {
            binding.workspaceViewPager.setPagingMode(WorkspaceViewPager.PagingMode.TWO_FINGERS)
        }
    }

    override fun onStop() {
        super.onStop()
        binding.workspaceViewPager.clearOnPageChangeListeners()
    }

    override fun onboardingButtonPressed() {
        // Follows the editor button's path without the tracking event and without hiding the audio
        // player.
        takeSnapshot()
        ScreenNavigator.get(context)?.buildNavigation(WorkspaceEditorScreen())?.excludeFromHistory()?.go()
    }

    private val libraryScreen: Screen
        get() = LibraryScreen(useLastViewed = true)

    private fun navigateToWorksheet(commandState: String) {
        val index = WorkspaceManager.getWorksheetIndex(commandState)
        // -1 means no existing worksheet has this command state, so a new one is added after the
        // editor transition.
        if (index == -1) {
            animationControl.animationState = AnimationState.FROM_WORKSPACE_ADD
            ScreenNavigator.get(context)?.buildNavigation(WorkspaceEditorScreen())?.excludeFromHistory()?.go()
            // The insertion index is captured now, one past the selected worksheet: with three
            // worksheets and index 1 selected, the new one goes in at 2 and the old index 2 moves
            // to 3.
            val selectedIndex = workspace.selectedIndex + 1
            // The add is posted 485 ms later on the main thread, after the editor navigation has
            // started; the state then returns to FROM_EDITOR.
            Handler(Looper.getMainLooper()).postDelayed(
                    {
                        WorkspaceManager.addWorksheet(selectedIndex, commandState)
                        animationControl.animationState = AnimationState.FROM_EDITOR
                    }, 485L)
        } else {
            // The worksheet already exists, so just navigate to it
            navigateToWorksheet(index)
        }
    }

    private fun navigateToWorksheet(index: Int) {
        // If the target is already the visible page there is nothing to scroll to, so the layout
        // bounces instead of opening the editor.
        if (index == currentWorksheetIndex()) {
            binding.workspaceLayout.animateBounce()
            animationControl.animationState = AnimationState.FROM_EDITOR
        } else {
            animationControl.animationState = AnimationState.FROM_WORKSPACE_SCROLL
            ScreenNavigator.get(context)?.buildNavigation(WorkspaceEditorScreen())?.excludeFromHistory()?.go()
            Handler(Looper.getMainLooper()).postDelayed(
                    {
                        WorkspaceManager.setSelectedWorksheet(index)
                        animationControl.animationState = AnimationState.FROM_EDITOR
                    }, 485L)
        }
    }

    private fun updateWorkspaceEditorIcon() {
        // Update the editor icon to show the number of worksheets in the workspace
        val size = adapter.count
        binding.editorWorkspaceButtonText.text = size.toString()

        // Resize the text for the condensed display of a small device in landscape mode
        val isSmallDisplay = ApplicationUtility.isSmallDisplay() && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        // Two-digit counts get a smaller font. On a small display in landscape it is 10 sp below
        // 10 worksheets and 7 sp from 10 up; otherwise 14 sp and 10 sp. For example, 12 worksheets
        // in portrait shows "12" at 10 sp.
        var textSize = if (isSmallDisplay) if (size < 10) 10f else 7f else if (size < 10) 14f else 10f
        binding.editorWorkspaceButtonText.textSize = textSize
    }

    private fun currentWorksheetIndex(): Int {
        val view: ViewPager? = getView()?.findViewById(R.id.workspaceViewPager)
        // Requires a live view; with no view, the non-null assertion throws.
        return view?.currentItem!!
    }

    private fun onWorkspaceUpdated(workspace: Workspace) {
        this.workspace = workspace
        val worksheets = workspace.worksheets
        adapter.setItems(worksheets)
        // Before onCreateView this lookup returns null and the selection is skipped.
        val view: ViewPager? = getView()?.findViewById(R.id.workspaceViewPager)
        view?.setCurrentItem(workspace.selectedIndex)
    }

    /**
     * Takes a snapshot of the current image on the workspace screen.
     */
    private fun takeSnapshot() {
        // Does nothing when the adapter has no current item.
        adapter.currentItem?.takeSnapshot()
    }

    /**
     * Sets the current selected workspace worksheet
     *
     * @param index The index of the worksheet.
     */
    private fun setSelectedWorksheet(index: Int) {
        val view: ViewPager? = getView()?.findViewById(R.id.workspaceViewPager)
        // false jumps straight to the page without a smooth-scroll animation.
        view?.setCurrentItem(index, false);
    }

    /**
     * Provides the specified dimension according to current screen resolution
     *
     * @param dipDimension The dimension in device-independent pixels
     * @return The dimension after converting to logical pixels based on the display resolution
     */
    private fun marginInPixels(dipDimension: Int): Int {
        // Falls back to density 0 when there is no context, so every margin becomes 0; at density
        // 2.0, 42 dp gives 84 px.
        val scale = context?.resources?.getDisplayMetrics()?.density ?: 0f
        return (dipDimension * scale).toInt()
    }

    /**
     * The default is evaluated on each call from the control service's current state, and is false
     * when the service is absent.
     */
    private fun updateAudioHeight(showControls: Boolean = WorkspaceControlService.get(context)?.showingControls() == true) {
        var targetHeight: Int
        val interpolator = if (showControls) {
            // When the controls show, the target is the control height without its shadow, using
            // the arrive curve; when they hide, the target is 0, using the leave curve.
            targetHeight = getDimension(R.dimen.workspaceControlHeightExcludingShadow).toInt()
            PathInterpolatorCompatUtility.createElegantArrive()
        } else {
            targetHeight = 0
            PathInterpolatorCompatUtility.createElegantLeave()
        }

        val audioMotionLayout = binding.audioPlayer.audioMotionLayout
        // The other three paddings are captured once, so each frame changes only the bottom
        // padding.
        val paddingTop = audioMotionLayout.paddingTop
        val paddingLeft = audioMotionLayout.paddingLeft
        val paddingRight = audioMotionLayout.paddingRight
        // Animates from the current bottom padding to the target, for example from 0 up to the
        // control height when the bar appears.
        val animator = ValueAnimator.ofInt(audioMotionLayout.paddingBottom, targetHeight)
        animator.addUpdateListener { animation ->
            audioMotionLayout.setPadding(paddingLeft, paddingTop, paddingRight, animation.animatedValue as Int)
        }
        // The padding change runs over 250 ms, shorter than the 485 ms screen animations.
        animator.duration = 250
        animator.interpolator = interpolator
        animator.start()
    }

    override fun initializeViewPosition(view: View, savedInstanceState: Bundle?) {
        // The base view position is not initialized for the Workspace.
    }
}
