/*
 * Provides the shared behaviour of a reading panel that shows a guide for a resource and a guide
 * key, and leaves the content view, titles, preferences and favorites parameters to subclasses.
 * Requests arrive through makePendingRequest and wait in pendingRequest until the views are
 * interactive (from onViewStateRestored to onDestroyView). processPendingRequest then either shows
 * the empty state or stores the new key and resource and calls the subclass reload. Text submitted
 * in the action bar search box, or a reference picked in the verse picker, becomes a guide key
 * passed to finishParseGuideKeyForQuery, after which the title box and panel history are
 * refreshed. While resumed, a local broadcast receiver adjusts the view margins whenever workspace
 * controls are shown or hidden, and pausing writes the favorites parameters back as worksheet
 * section settings.
 */
package com.solvolio.commonlogos.guides

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.solvolio.commonlogos.ApplicationActivity
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.HistoryOptions
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.PaneLinkOptions
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsActivity
import com.solvolio.commonlogos.SettingsToDisplay
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.EmptyStateViewManager
import com.solvolio.commonlogos.app.getDimension
import com.solvolio.commonlogos.guides.guidekey.GuideKeyManager
import com.solvolio.commonlogos.reading.GuidePanelArguments
import com.solvolio.commonlogos.reading.ReadingPanelFragment
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments
import com.solvolio.commonlogos.reading.actionbar.IReadingActionBarEditTextListener
import com.solvolio.commonlogos.resourcedisplay.IReadingFragment
import com.solvolio.commonlogos.resourcedisplay.PaneMenu
import com.solvolio.commonlogos.versepicker.VersePickerScreen
import com.solvolio.digitallibrary.FavoritesManager
import com.solvolio.digitallibrary.LogosResUri
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.DelayedWorkingIndicator
import com.solvolio.workspace.WorkspaceControlService
import com.solvolio.workspace.model.WorkspaceManager

/**
 * Subclasses supply the abstract views and values below; the base class first reads mainView in
 * onViewCreated, so it must be available once the view exists.
 */
abstract class GuidePanelFragment(val guideKeyManager: GuideKeyManager) : ReadingPanelFragment() {
    /**
     * Nullable so it can be dropped in onDestroyView; callers use safe calls, so showing or hiding
     * the empty state with no view does nothing.
     */
    private var emptyStateViewManager: EmptyStateViewManager? = null
    /**
     * Created in onViewCreated and closed in onDestroyView; calling showWorkingIndicator before
     * the first view exists throws UninitializedPropertyAccessException.
     */
    private lateinit var workingIndicator: DelayedWorkingIndicator

    /**
     * Restored from saved state in onCreate, replaced by processPendingRequest when a request
     * carries a key, and rendered for the subtitle and history title.
     */
    var guideKey: GuideKey? = null

    /**
     * Restored only together with a saved guide key; processPendingRequest changes it only when a
     * request names a different resource.
     */
    var resourceId: String? = null

    /**
     * Written only through makePendingRequest and set back to null by processPendingRequest once
     * the request is handled.
     */
    var pendingRequest: GuidePanelArguments? = null
        private set

    /**
     * True from onViewStateRestored until onDestroyView; processPendingRequest does nothing while
     * it is false, so requests made earlier wait.
     */
    var viewsInteractive: Boolean = false

    protected abstract val panelTitle: String

    /**
     * Empty when no key is set yet.
     */
    protected open val panelSubtitle: String
        get() = guideKey?.render() ?: ""

    protected abstract val mainView: View

    protected abstract val preferences: SharedPreferences

    /**
     * Override this if your subclass needs to use Verse Map functionality.
     *
     * @return true if the Verse Map icon should be added to the action bar, false if not.
     */
    protected open fun hasVerseMapAction(): Boolean {
        return false
    }

    protected abstract val favoritesTitle: String

    protected abstract val favoritesDictionary: ParametersDictionary?

    /**
     * Override to set a non-default hint for the search box.
     *
     * @return The resource Id of the search box string to use
     */
    protected open val searchViewHintText: Int
        get() = R.string.enter_passage

    /**
     * Override to create the manager of the empty state view.
     *
     * @return An initialized empty state view manager
     */
    protected abstract fun createEmptyStateViewManager(): EmptyStateViewManager

    /**
     * Override this to handle the given guide key in your subclass.
     */
    protected abstract fun finishParseGuideKeyForQuery(guideKey: GuideKey)

    /**
     * Override this to make a request to create the panel view contents
     *
     * @param resourceId         The resourceId to load
     * @param guideKey           The reference to navigate to
     * @param defaultLinkOptions How links to other panels should be handled.
     * @param panelNavigationArguments Holds various parameters the caller can sometimes optionally supply.
     */
    protected abstract fun reload(resourceId: String?, guideKey: GuideKey?, defaultLinkOptions: PaneLinkOptions,
                                  panelNavigationArguments: ReadingPanelNavigationArguments?)

    /**
     * The resource id is read only when a serialized key was saved, so a saved id without a key is
     * ignored.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            Log.i("GuidePanelFragment", "Creating GuideFragment from savedInstanceState")
            val guideKeyJson = savedInstanceState.getString(KEY_GUIDE_KEY)
            if (guideKeyJson != null) {
                guideKey = GuideKey.create(guideKeyJson)
                resourceId = savedInstanceState.getString(KEY_RESOURCE_ID)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A fresh manager is built for each new view, since onDestroyView drops the previous one.
        emptyStateViewManager = createEmptyStateViewManager()

        workingIndicator = DelayedWorkingIndicator(view.findViewById<ProgressBar>(R.id.loading_progress))

        mainView.setOnTouchListener(com.solvolio.workspace.WorkspaceControlService.createTouchListener(requireContext(), false, true))
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Set before processing the pending request, because processPendingRequest returns at once
        // while this flag is false.
        viewsInteractive = true

        setPaneActionBarEditTextListener(readingActionBarEditTextListener)

        if (pendingRequest != null) {
            processPendingRequest()
        }

        updateNavigationBox()

        // Records the current key after a restore; updateHistory has no effect when guideKey is
        // null or the worksheet section is hidden.
        updateHistory(createDefaultNavigationArguments(), true)

        if (hasVerseMapAction()) {
            // Assumes the parent fragment implements IReadingFragment; any other parent throws
            // ClassCastException here.
            val readingFragment = parentFragment as IReadingFragment
            val readingActionBar = readingFragment.readingActionBar
            readingActionBar?.setNavigationIcon(R.drawable.ic_menu_verse_picker) { showVersePicker() }
        }
    }

    override fun onResume() {
        super.onResume()

        // The receiver is registered only between onResume and onPause, where it is unregistered
        // again.
        val filter = IntentFilter()
        filter.addAction("WorkspaceControlService.SHOWING_CONTROLS_CHANGED")

        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(receiver, filter)

        // Applies the current controls state at once, because changes made while paused reached no
        // registered receiver.
        updateViewLayoutForControls()
    }

    override fun onPause() {
        super.onPause()
        // Saves the favorites parameters as worksheet section settings before the receiver is
        // removed.
        tryToUpdateWorksheetSettings()
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(receiver)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        workingIndicator.close()
        emptyStateViewManager = null
        // Clearing the flag makes any later request wait in pendingRequest until the next view
        // restore.
        viewsInteractive = false
    }

    /**
     * Stores the request even when views are not ready; processPendingRequest then either runs it
     * now or leaves it for onViewStateRestored. The request is cleared once processed, so a later
     * view restore does not run it again.
     */
    fun makePendingRequest(request: GuidePanelArguments) {
        pendingRequest = request
        processPendingRequest()
    }

    protected override fun onCreatePaneOptionsMenu() {
        val reading = parentFragment as IReadingFragment
        reading.onCreatePaneOptionsMenu(createPaneMenu())
    }

    /**
     * The item ids 200 and 900 must match the branches in paneMenuItemListener or clicks do
     * nothing.
     */
    protected open fun createPaneMenu(): PaneMenu {
        val menu = PaneMenu()
        menu.add(999, 200, 0, R.string.add_favorites)
                .setIcon(R.drawable.ic_menu_favorites)

        menu.add(999, 900, 0, R.string.display_settings)
                .setIcon(R.drawable.ic_menu_view_settings)

        menu.setPaneMenuItemListener(paneMenuListener)
        return menu
    }

    /**
     * A menu click listener that knows how to add favorites and display the settings.
     */
    protected open val paneMenuListener: PaneMenu.PaneMenuItemListener
        get() = paneMenuItemListener

    /**
     * Opens the verse picker as a table of contents
     */
    fun showVersePicker() {
        // The event label joins the resource id and the key with a slash; a field that is unset
        // shows as "null", e.g. "null/null" before any navigation.
        TrackerUtility.sendEvent("Reading Action", "Table of Contents", "guideKey", "$resourceId/$guideKey")
        startVersePicker()
    }

    private fun updateViewLayoutForControls() {
        // Only a RelativeLayout root with margin layout params is adjusted; any other root leaves
        // the layout unchanged.
        val view = view as? RelativeLayout ?: return

        var params: ViewGroup.MarginLayoutParams? = view.layoutParams as? ViewGroup.MarginLayoutParams

        if (params == null) {
            return
        }

        val controlService = com.solvolio.workspace.WorkspaceControlService.get(context)
        // A missing control service is treated the same as hidden controls.
        val showControls = controlService != null && controlService.showingControls()

        // With controls shown the margins take the dimension values truncated by toInt, e.g. 56.7f
        // becomes 56; otherwise both margins are zero.
        val topMargin = (if (showControls) getDimension(R.dimen.workspaceContentTopPadding) else 0f).toInt()
        val bottomMargin = (if (showControls) getDimension(R.dimen.workspaceControlHeightExcludingShadow) else 0f).toInt()

        params.topMargin = topMargin
        params.bottomMargin = bottomMargin

        // Reassigning the params makes the view request a new layout so the new margins take
        // effect.
        view.layoutParams = params
    }

    /**
     * Runs only with interactive views and a waiting request; otherwise the request stays for
     * onViewStateRestored.
     */
    protected fun processPendingRequest() {
        if (!viewsInteractive || pendingRequest == null) {
            return
        }

        // A request without a key clears the panel to the empty state, and any resource id it
        // carries is discarded.
        if (pendingRequest!!.guideKey == null) {
            Log.d("GuidePanelFragment", "Showing empty state screen")
            showEmptyStateScreen()
            pendingRequest = null
        } else {
            var resourceId = pendingRequest!!.resourceId

            // If the resourceId is the same, ensure it is null so we don't reload.
            if (resourceId != null && resourceId == this.resourceId) {
                // For example, with this.resourceId "A" and a request for "A", reload receives
                // null as the resource id while the request's guide key is still applied.
                resourceId = null
            }

            val guideKey = pendingRequest!!.guideKey

            if (guideKey == null && resourceId == null) {
                Log.w("GuidePanelFragment", "Not navigating getGuideKey()=" + guideKey.toString() + ", getPendingRequest().getGuideKey=" + pendingRequest!!.guideKey)
                return
            }

            if (guideKey != null) {
                val input = guideKey.save()
                Log.d("GuidePanelFragment", "Setting guide key = $input")
                // Fields are updated before reload so the subclass and later history entries see
                // the new key and resource.
                this.guideKey = guideKey
            }

            if (resourceId != null) {
                Log.d("GuidePanelFragment", "Setting resourceId = $resourceId")
                this.resourceId = resourceId
            }

            val defaultLinkOptions = PaneLinkOptions.LINK_ON_NAVIGATED

            // Navigation arguments supplied by the caller win; otherwise the default uses the next
            // navigation id, source OTHER, link on navigation and history included.
            var nav: ReadingPanelNavigationArguments? = pendingRequest!!.panelNavigationArguments
            if (nav == null) {
                nav = ReadingPanelNavigationArguments(nextNavigationId, NavigationSource.OTHER, defaultLinkOptions, HistoryOptions.INCLUDE)
            }

            // Cleared before reload, so a new request made during reload is kept rather than wiped
            // afterwards.
            pendingRequest = null
            reload(resourceId, guideKey, defaultLinkOptions, nav)
        }
    }

    /**
     * Builds a history item from the history title, section id, navigation id and source, panel
     * kind, resource id and the serialized key, and passes it on with the success flag.
     */
    protected fun updateHistory(panelNavigationArguments: ReadingPanelNavigationArguments, successfulNavigation: Boolean) {
        if (!WorkspaceManager.isWorksheetSectionShown(parent.worksheetSectionId)) {
            return
        }

        if (guideKey == null) {
            return
        }

        // The key is serialized in full so the history entry can rebuild it later.
        val completeSerializedInput = guideKey!!.save().toString()
        val item = GuidePanelHistoryItem(historyTitle, parent.worksheetSectionId,
                panelNavigationArguments.navigationId, panelNavigationArguments.navigationSource, readingPanelKind,
                resourceId, completeSerializedInput)
        GuidePanelUtility.updateHistory(item, panelNavigationArguments, successfulNavigation)
    }

    protected fun updateNavigationBox() {
        // Skipped while detached, when there is no context.
        if (context == null) {
            return
        }

        title = panelTitle
        subtitle = panelSubtitle
    }

    protected fun showEmptyStateScreen() {
        // Main content and empty state are shown one at a time; showEmptyStateScreen and
        // hideEmptyStateScreen switch between them.
        mainView.visibility = View.GONE
        emptyStateViewManager?.show(true)
    }

    protected fun hideEmptyStateScreen() {
        mainView.visibility = View.VISIBLE
        emptyStateViewManager?.show(false)
    }

    protected fun createDefaultNavigationArguments(): ReadingPanelNavigationArguments {
        return ReadingPanelNavigationArguments(nextNavigationId, NavigationSource.OTHER,
                PaneLinkOptions.LINK_ON_NAVIGATED, HistoryOptions.INCLUDE)
    }

    /**
     * Read from the application-wide panel back history manager on each access; nothing is cached
     * here.
     */
    protected val nextNavigationId: Int
        get() = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext()).panelBackHistoryManager.nextNavigationId

    // Menu item 200 adds a favorite, menu item 900 opens the display settings
    private val paneMenuItemListener: PaneMenu.PaneMenuItemListener = PaneMenu.PaneMenuItemListener { item ->
        when (item.itemId) {
            200 -> {
                TrackerUtility.sendEvent("Reading Action", "Add Favorite")
                addToFavorites()
            }
            900 -> {
                TrackerUtility.sendEvent("Reading Action", "Display Settings")
                startActivity(Intent(activity, SettingsActivity::class.java)
                        .putExtra("SettingsToDisplay", SettingsToDisplay(true, true)))
            }
        }
    }

    /**
     * Does nothing when the subclass supplies no dictionary; otherwise the dictionary's string
     * form is stored for the current worksheet section.
     */
    protected fun tryToUpdateWorksheetSettings() {
        val parameters = favoritesDictionary

        if (parameters != null) {
            val sectionSettings = parameters.toString()
            val worksheetSection = parent.worksheetSectionId
            WorkspaceManager.updateWorksheetSectionSettings(worksheetSection, sectionSettings)
        }
    }

    private val readingActionBarEditTextListener: IReadingActionBarEditTextListener =
        object : IReadingActionBarEditTextListener {
            override fun getPrepopulatedText(): String {
                // Say we are editing the previous query string
                return subtitle
            }

            override fun getOnQueryTextListener(): SearchView.OnQueryTextListener {
                return object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String): Boolean {
                        Log.d("GuidePanelFragment", "New query text $query")
                        loadGuideFromNavigationBox(query)
                        // Returning true marks the submit as handled by this listener.
                        return true
                    }

                    override fun onQueryTextChange(query: String): Boolean {
                        // Returning false leaves typing to SearchView's default handling; nothing
                        // loads until submit.
                        return false
                    }
                }
            }

            override fun getHintText(): String {
                return getString(searchViewHintText)
            }

            override fun allowEditingText(): Boolean {
                return true
            }

            override fun getImeOptions(): Int {
                // The keyboard shows a search action, which submits through onQueryTextSubmit.
                return EditorInfo.IME_ACTION_SEARCH
            }
        }

    /**
     * Passes the current resource to the picker only when the library catalog reports Bible
     * milestones for it; otherwise the picker gets an empty resource id.
     */
    private fun startVersePicker() {
        val resourceAliasId = resourceId

        var resourceIdForVerseMap = ""

        if (resourceAliasId != null && CommonLogosServices.getLibraryCatalog().hasBibleMilestones(resourceAliasId)) {
            resourceIdForVerseMap = resourceAliasId
        }

        val screen = VersePickerScreen(false, resourceIdForVerseMap, "")

        context?.let { context -> 
            ScreenNavigator.get(context)?.let { navigator ->
                navigator.buildNavigation(screen)
                        .excludeFromHistory()
                        .forResult { result ->
                            navigator.goBack()
                            // The picker screen is closed first, then its result is turned into a
                            // guide key.
                            versePickerResult(result)
                        }
                        .go()
            }
        } ?: run {
            Toast.makeText(context, R.string.navigation_failed, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Expects the picker result to be a String; any other type throws ClassCastException. Only a
     * URI that parses and has a reference becomes a ReferenceGuideKey; anything else is logged.
     */
    private fun versePickerResult(result: Any) {
        val uri = result as String
        val logosResUri = LogosResUri.tryCreate(uri)

        if (logosResUri == null || logosResUri.reference == null) {
            Log.e("GuidePanelFragment", "Could not load result from LogosResUri: $uri")
        } else {
            finishParseGuideKeyForQuery(ReferenceGuideKey(logosResUri.reference))

            updateNavigationBox()

            updateHistory(createDefaultNavigationArguments(), true)
        }
    }

    /**
     * A favorite is created only when the subclass supplies parameters; the toast names it with
     * favoritesTitle.
     */
    private fun addToFavorites() {
        val parameters = favoritesDictionary
        if (parameters != null) {
            val title = favoritesTitle
            FavoritesManager.getInstance().createFavorite(parameters, null, title)
            Toast.makeText(activity, getString(R.string.favorite_added_message, title), Toast.LENGTH_SHORT).show()
        } else {
            Log.w("GuidePanelFragment", "Can't add a favorite here, key=$guideKey")
        }
    }

    protected open val historyTitle: String?
        get() = guideKey?.render()

    /**
     * The subtitle shows the raw query while the subclass parses an UnparsedGuideKey; a later
     * updateNavigationBox replaces it with panelSubtitle from the resulting key.
     */
    protected open fun onStartParseGuideKeyForQuery(query: String) {
        subtitle = query
        finishParseGuideKeyForQuery(UnparsedGuideKey(query))
        updateHistory(createDefaultNavigationArguments(), true)

        // Without interactive views the title box is left alone until onViewStateRestored
        // refreshes it.
        if (viewsInteractive) {
            updateNavigationBox()
        }
    }

    protected fun showWorkingIndicator() {
        workingIndicator.show(true)
    }

    protected fun hideWorkingIndicator() {
        workingIndicator.hide()
    }

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only the controls-changed action is acted on; other actions are ignored.
            if ("WorkspaceControlService.SHOWING_CONTROLS_CHANGED" == intent.action) {
                updateViewLayoutForControls()
            }
        }
    }

    private fun loadGuideFromNavigationBox(query: String) {
        val appActivity = activity as ApplicationActivity?
        appActivity?.hideSoftKeyboard()

        // An empty submit only resets the title and subtitle from the current key, discarding the
        // edited text.
        if (query.isEmpty()) {
            updateNavigationBox()
        } else {
            onStartParseGuideKeyForQuery(query)
            updateHistory(createDefaultNavigationArguments(), true)
        }
    }

    /**
     * Bundle keys under which onCreate reads the saved resource id and serialized guide key.
     */
    companion object {
        protected val KEY_RESOURCE_ID: String = "ResourceId"
        protected val KEY_GUIDE_KEY: String = "GuideKey"
    }
}
