/*
 * Hosts the app's main screen navigation: one FragmentScreenDispatcher renders screens into three
 * container ids, a DequeScreenHistory records them, and a ScreenNavigator built from both is
 * handed out through getSystemService together with the workspace control service and the swipe
 * selection helper. Drawer features are routed in selectDrawerFeature to screen navigations, new
 * worksheets, app commands or external intents. Saved state covers the control service, history
 * and dispatcher, and is read back in the same order. The bottom bar height comes from the visible
 * audio player's position or from the workspace controls.
 */
package com.solvolio.commonlogos.app

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import com.solvolio.architecture.keyboard.KeyboardHeightProvider
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.DocumentListFragment.KindMode
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsActivity
import com.solvolio.commonlogos.StoreActivity
import com.solvolio.commonlogos.documents.IDocumentInfo
import com.solvolio.commonlogos.guides.GuideWebPageCache
import com.solvolio.commonlogos.resourcedisplay.SwipeDragSelection
import com.solvolio.commonlogos.sermons.view.SermonPresenterScreen
import com.solvolio.commonlogos.visualcopy.VisualCopyFeatureArguments
import com.solvolio.navigation.BibleWordStudyAppCommand
import com.solvolio.navigation.DequeScreenHistory
import com.solvolio.navigation.ExegeticalGuideAppCommand
import com.solvolio.navigation.FactbookAppCommand
import com.solvolio.navigation.FragmentScreenDispatcher
import com.solvolio.navigation.NotesAppCommand
import com.solvolio.navigation.PassageGuideAppCommand
import com.solvolio.navigation.PrayersAppCommand
import com.solvolio.navigation.Screen
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.navigation.SearchAppCommand
import com.solvolio.navigation.TextComparisonAppCommand
import com.solvolio.navigation.TopicGuideAppCommand
import com.solvolio.notes.view.NotesScreenType
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.AudioLibraryScreen
import com.solvolio.workspace.CommunityNotesScreen
import com.solvolio.workspace.CoursesScreen
import com.solvolio.workspace.DevelopmentToolsScreen
import com.solvolio.workspace.DocumentsScreen
import com.solvolio.workspace.FavoritesScreen
import com.solvolio.workspace.HelpScreen
import com.solvolio.workspace.HistoryScreen
import com.solvolio.workspace.LibraryScreen
import com.solvolio.workspace.PreferredBibleScreen
import com.solvolio.workspace.PresentationsScreen
import com.solvolio.workspace.ReferenceScannerScreen
import com.solvolio.workspace.VisualCopyScreen
import com.solvolio.workspace.WorkspaceControlService
import com.solvolio.workspace.WorkspaceScreen
import com.solvolio.workspace.WorkspaceSnapshotManager
import com.solvolio.workspace.model.WorkspaceManager
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
open class ReaderSuiteMainActivity : Hilt_ReaderSuiteMainActivity() {
    /**
     * Built with this activity and three container view ids; the navigator below captures this
     * same instance, so dispatcher, history and navigator share it.
     */
    private var screenDispatcher: FragmentScreenDispatcher =
            FragmentScreenDispatcher(this, R.id.content, R.id.aboveContent, R.id.belowContent)
    private val screenHistory = DequeScreenHistory()
    /**
     * Field initializers run in declaration order, so the dispatcher and history already exist
     * when the navigator is built from them.
     */
    private val screenNavigator: ScreenNavigator = ScreenNavigator(screenDispatcher, screenHistory)
    private val controlService = WorkspaceControlService()
    private val swipeDragSelection = SwipeDragSelection()
    /**
     * Answers three custom names with this activity's own instances, created once per activity
     * object; any other name goes to the platform lookup.
     */
    override fun getSystemService(name: String): Any? {
        when (name) {
            "ScreenNavigator" -> return screenNavigator
            "WorkspaceControlService" -> return controlService
            "SwipeDragSelection" -> return swipeDragSelection
        }
        return super.getSystemService(name)
    }

    /**
     * Opens the workspace without animation; if no navigator is found for this activity, or
     * buildNavigation or animate yields null, nothing happens.
     */
    override fun handleFirstRun() {
        ScreenNavigator.get(this)?.let {
            it.buildNavigation(WorkspaceScreen())?.animate(false)?.go()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // When get finds no service, its state is not written and the history and dispatcher are
        // still saved.
        WorkspaceControlService.get(this)?.saveState(outState)
        screenHistory.saveState(outState)
        screenDispatcher.saveState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        WorkspaceControlService.get(this)?.restoreState(savedInstanceState)
        // The history is restored before the dispatcher and is given the dispatcher as an
        // argument, matching the save order above.
        screenHistory.restoreState(savedInstanceState, screenDispatcher)
        screenDispatcher.restoreState(savedInstanceState)
    }

    protected override fun onResumeCore() {
        super.onResumeCore()
        // A keyboard height provider is created on every resume, after the base resume work.
        KeyboardHeightProvider.createInstanceFor(this)
    }

    protected override fun onStop() {
        // Runs each time the activity stops, so snapshots and cached guide pages are cleared
        // whenever the activity is no longer visible, not only on destroy.
        super.onStop()

        // Clean out the workspace snapshots and the guide web page cache.
        WorkspaceSnapshotManager.cleanSnapshots(this)
        GuideWebPageCache.cleanCache()
    }

    /**
     * Returns true for every listed feature, even ones that end in a sign-in dialog or network
     * alert; only the else branch returns false and logs the feature.
     */
    override fun selectDrawerFeature(feature: AppFeature): Boolean {
        var handled = true
        when (feature) {
            // Atlas and Canvas open an external web page only with a connected internet link;
            // otherwise an alert with a single OK button, whose null listener just dismisses it,
            // is shown.
            AppFeature.ATLAS -> if (ConnectivityUtility.isConnectedAndInternet()) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.reader.example/tools/atlas?layout=one"))
                startActivity(intent)
            } else {
                val alert = AlertDialog.Builder(this)
                alert
                        .setTitle(R.string.network_unavailable_title)
                        .setMessage(R.string.network_failed_message)
                        .setPositiveButton(R.string.ok, null)
                alert.create().show()
            }

            AppFeature.CANVAS -> if (ConnectivityUtility.isConnectedAndInternet()) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.reader.example/documents/canvas?layout=one"))
                startActivity(intent)
            } else {
                val alert = AlertDialog.Builder(this)
                alert
                        .setTitle(R.string.network_unavailable_title)
                        .setMessage(R.string.network_failed_message)
                        .setPositiveButton(R.string.ok, null)
                alert.create().show()
            }

            // Courses and Audio are kept out of history and return a result; the picker is popped
            // with goBack first, then the result is added as a worksheet. The cast throws
            // ClassCastException if the result is not a String.
            AppFeature.COURSES -> screenNavigator
                    .buildNavigation(CoursesScreen())
                    .excludeFromHistory()
                    .forResult(fun(asyncResult: Any) {
                        screenNavigator.goBack()
                        WorkspaceManager.addWorksheet(asyncResult as String)
                    })
                    .go()

            AppFeature.AUDIO -> screenNavigator
                    .buildNavigation(AudioLibraryScreen())
                    .excludeFromHistory()
                    .forResult(fun(asyncResult: Any) {
                        screenNavigator.goBack()
                        WorkspaceManager.addWorksheet(asyncResult as String)
                    })
                    .go()

            AppFeature.CLIPPINGS -> screenNavigator.buildNavigation(DocumentsScreen(KindMode.CLIPPINGS)).go()
            AppFeature.COMMUNITY_NOTES -> screenNavigator.buildNavigation(CommunityNotesScreen()).go()

            // Developer tools, like the reference scanner below, is kept out of history.
            AppFeature.DEVELOPER -> screenNavigator.buildNavigation(DevelopmentToolsScreen()).excludeFromHistory().go()

            // The factbook worksheet is added only when showSignInDialog returns false; Notes and
            // Prayers use the same gate.
            AppFeature.FACTBOOK -> if (!showSignInDialog(R.string.reports_feature_title)) {
                val factbookAppCommand = FactbookAppCommand()
                // The command's saved form, turned to a string, becomes the worksheet; search and
                // the guide commands below use the same call with true.
                WorkspaceManager.addWorksheet(factbookAppCommand.save().toString(), true)
            }

            AppFeature.FAVORITES -> screenNavigator.buildNavigation(FavoritesScreen()).go()

            // Groups opens the companion app instead of a screen.
            AppFeature.GROUPS -> openLansavioMobileApp()
            AppFeature.HELP -> screenNavigator.buildNavigation(HelpScreen()).go()
            AppFeature.HISTORY -> screenNavigator.buildNavigation(HistoryScreen()).go()

            // Library and reading plans both go through openLibrary, differing only in the tab.
            AppFeature.LIBRARY -> openLibrary(LibraryScreen.Tab.LIBRARY)

            AppFeature.NOTES -> if (!showSignInDialog(R.string.notes)) {
                NotesAppCommand(NotesScreenType.MAIN_CATEGORIES.name, null).execute()
            }

            AppFeature.PASSAGE_LIST -> screenNavigator.buildNavigation(DocumentsScreen(KindMode.PASSAGE_LIST)).go()

            AppFeature.PRAYERS -> if (!showSignInDialog(R.string.prayers_feature_title)) {
                PrayersAppCommand().execute()
            }

            // Both preaching variants open the sermon list out of history. A result that is not an
            // IDocumentInfo is ignored and the list stays open; otherwise the list is popped and
            // the presenter opens for that document, also out of history.
            AppFeature.PREACHING_MODE, AppFeature.PREACHING_MODE_OPTIONAL -> screenNavigator
                    .buildNavigation(DocumentsScreen(KindMode.SERMON, true))
                    .excludeFromHistory()
                    .forResult {
                        if (it is IDocumentInfo) {
                            screenNavigator.goBack()
                            screenNavigator
                                    .buildNavigation(SermonPresenterScreen(it.getDocumentId()))
                                    .excludeFromHistory()
                                    .go()
                        }
                    }
                    .go()

            AppFeature.PREFERRED_BIBLE -> screenNavigator.buildNavigation(PreferredBibleScreen()).go()

            AppFeature.PRESENTATIONS -> screenNavigator.buildNavigation(PresentationsScreen()).go()
            AppFeature.READING_PLANS -> openLibrary(LibraryScreen.Tab.READING)
            AppFeature.REFERENCE_SCANNER -> screenNavigator.buildNavigation(ReferenceScannerScreen()).excludeFromHistory().go()
            AppFeature.SEARCH -> WorkspaceManager.addWorksheet(SearchAppCommand().save().toString(), true)
            // Settings opens as a separate activity with the AppSettings extra set to true.
            AppFeature.SETTINGS -> startActivity(Intent(this, SettingsActivity::class.java).putExtra("AppSettings", true))

            AppFeature.SERMONS -> screenNavigator.buildNavigation(DocumentsScreen(KindMode.SERMON)).go()

            AppFeature.STORE -> StoreActivity.startStoreActivityHome(this, "tab")
            AppFeature.SYNC_DATA -> trySyncData()
            AppFeature.TEXT_COMPARISON -> {
                val textComparisonAppCommand = TextComparisonAppCommand()
                WorkspaceManager.addWorksheet(textComparisonAppCommand.save().toString(), true)
            }

            AppFeature.VISUAL_COPY -> screenNavigator.buildNavigation(VisualCopyScreen()).go()
            AppFeature.WORKSPACE -> screenNavigator.buildNavigation(WorkspaceScreen()).go()

            AppFeature.EXEGETICAL_GUIDE -> {
                val exegeticalGuideAppCommand = ExegeticalGuideAppCommand()
                WorkspaceManager.addWorksheet(exegeticalGuideAppCommand.save().toString(), true)
            }

            AppFeature.PASSAGE_GUIDE -> {
                val passageGuideAppCommand = PassageGuideAppCommand()
                WorkspaceManager.addWorksheet(passageGuideAppCommand.save().toString(), true)
            }

            AppFeature.TOPIC_GUIDE -> {
                val topicGuideAppCommand = TopicGuideAppCommand()
                WorkspaceManager.addWorksheet(topicGuideAppCommand.save().toString(), true)
            }

            AppFeature.WORD_STUDY_GUIDE -> {
                val bibleWordStudyAppCommand = BibleWordStudyAppCommand()
                WorkspaceManager.addWorksheet(bibleWordStudyAppCommand.save().toString(), true)
            }

            else -> {
                handled = false
                Log.w(TAG, "Unhandled feature $feature")
            }
        }
        return handled
    }

    /**
     * Returns pixels. Example: with a 2000 px display height and top_space at y=1500 on screen,
     * the result is 500.
     */
    override fun getBottomBarsHeightPx(): Int {
        // A visible audio player takes the bottom space first, then the workspace controls, otherwise nothing.
        val audioPlayer = findViewById<View>(R.id.audio_player)
        if (audioPlayer != null && audioPlayer.visibility == View.VISIBLE) {
            val topSpace = findViewById<View>(R.id.top_space)
            // If the player is visible but top_space is missing, control falls through to the
            // workspace controls check.
            if (topSpace != null) {
                val location = IntArray(2)
                topSpace.getLocationOnScreen(location)
                val topPosY = location[1]

                // Measure from the top of the player area down to the bottom of the display
                return ApplicationUtility.getApplicationContext().getResources().getDisplayMetrics().heightPixels - topPosY
            }
        }
        val workspaceControlService = WorkspaceControlService.get(this)
        // A missing service or hidden controls both give 0; otherwise the dimension is truncated
        // to an Int, so 56.7 becomes 56.
        return if (workspaceControlService?.showingControls() == true) getDimension(R.dimen.workspaceControlHeightExcludingShadow).toInt() else 0
    }

    override fun showVisualCopy(arguments: VisualCopyFeatureArguments?) {
        // A null arguments object does nothing; this screen is not excluded from history, unlike
        // the library picker.
        arguments?.let {
            Log.d(TAG, "Showing visual copy with text=${it.text}, reference=${it.dataTypeReference}, resource=${it.resourceId}, isBible=${it.isBible}")
            screenNavigator.buildNavigation(VisualCopyScreen(it.resourceId, it.text, it.dataTypeReference, it.isBible)).go()
        }
    }

    /**
     * Defaults to the Library tab.
     */
    override fun showLibrary(librarySelectionHandler: ILibrarySelectionHandler) {
        showLibrary(LibraryScreen.Tab.LIBRARY, librarySelectionHandler)
    }

    override fun showLibrary(tab: LibraryScreen.Tab, librarySelectionHandler: ILibrarySelectionHandler) {
        // The picker is excluded from history and popped on any result; only a String result is
        // parsed into a ParametersDictionary and passed to the handler, so other results just
        // close the picker.
        screenNavigator.buildNavigation(getLibraryScreen(tab))
                .excludeFromHistory()
                .forResult {
                    screenNavigator.goBack()
                    if (it is String) {
                        librarySelectionHandler.handleSelection(ParametersDictionary(it))
                    }
                }
                .go()
    }

    /**
     * Opens the companion mobile app.  If not installed, opens its store installation page.
     */
    fun openLansavioMobileApp() {
        val appPackageName = "com.lansavio.mobile"
        // getLaunchIntentForPackage yields null when the package is not installed or has no launch
        // entry, and that case falls back to the store URI.
        var intent = applicationContext.packageManager.getLaunchIntentForPackage(appPackageName)
        if (intent == null) {
            intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("market://details?id=$appPackageName")
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)     // required when starting an activity from the application context

        // If the first start fails, the same intent, flags kept, is retried with the web store
        // page; a failure on that second start is not caught.
        try {
            applicationContext.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No market app handles the intent, so fall back to the web store page
            intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
            applicationContext.startActivity(intent)
        }
    }

    private fun getLibraryScreen(libraryTab: LibraryScreen.Tab): Screen {
        // Builds a new LibraryScreen for the tab on each call.
        return LibraryScreen(libraryTab)
    }

    private fun trySyncData() {
        // Sync starts only with a connected internet link; otherwise an alert with a neutral OK
        // button is shown and nothing is synced.
        if (ConnectivityUtility.isConnectedAndInternet()) {
            CommonLogosServices.getSyncManager().syncNow()
        } else {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.network_unavailable_title)
                    .setMessage(R.string.network_unavailable_sync_message)
                    .setNeutralButton(R.string.ok, null)
            builder.create().show()
        }
    }

    companion object {
        /**
         * Fully qualified class name, used as the log tag.
         */
        private val TAG = ReaderSuiteMainActivity::class.java.name
    }
}
