/*
 * Hosts a library-reports web component, loaded from a local asset page into a WebView, inside a
 * reading panel, and bridges it to the app through LogosInterop. onCreateView registers the
 * interop event and request handlers before it loads the page. Incoming panel requests wait in
 * pendingRequest until viewsInteractive and logosInteropReady are both true, and are then
 * forwarded to the component as setKey requests. Report API requests from the component are parsed
 * and handed to fetch helpers on IO coroutines that share one HTTP client. Collapsed-section state
 * lives in shared preferences keyed by template name, and several events set ignoreLastTouch so
 * the next confirmed tap is not forwarded to the workspace.
 */
package com.solvolio.commonlogos.reports

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.lansavio.libraryreportsapi.v1.client.HttpClientLibraryReports
import com.lansavio.libraryreportsapi.v1.models.GenerateRequestDto
import com.lansavio.libraryreportsapi.v1.models.GetHierarchyNodeChildrenRequestDto
import com.lansavio.libraryreportsapi.v1.models.GetHierarchyNodeRootsRequestDto
import com.lansavio.libraryreportsapi.v1.models.GetHierarchyPathsRequestDto
import com.lansavio.libraryreportsapi.v1.models.GetTemplateSectionsRequestDto
import com.lansavio.libraryreportsapi.v1.models.ReportKeyDto
import com.lansavio.libraryreportsapi.v1.models.ReportTemplate
import com.lansavio.logosinterop.LogosInterop
import com.lansavio.logosinterop.LogosUrlSchemeInterceptor
import com.solvolio.commonlogos.CommonUrlOptions
import com.solvolio.commonlogos.CommonUrlUtility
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
import com.solvolio.commonlogos.passagelists.view.SaveAsPassageListView
import com.solvolio.commonlogos.reading.ReadingPanelFragment
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments
import com.solvolio.commonlogos.reading.actionbar.IReadingActionBarEditTextListener
import com.solvolio.commonlogos.resourcedisplay.IReadingFragment
import com.solvolio.commonlogos.resourcedisplay.PaneMenu
import com.solvolio.digitallibrary.FavoritesManager
import com.solvolio.digitallibrary.ResourceDisplaySettings
import com.solvolio.navigation.FactbookAppCommand
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.JsonUtility
import com.solvolio.utility.LogosUri
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ContextUtility
import com.solvolio.utility.android.WebViewUtility
import com.solvolio.workspace.WorkspaceControlService
import com.solvolio.workspace.model.WorkspaceManager

import java.util.EnumSet
import java.util.Locale

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * As a CoroutineScope, every bare launch here runs on Dispatchers.IO under job. onDestroyView
 * cancels only the children, so job stays active and launches still work after the view is
 * recreated.
 */
class ReportsFragment : ReadingPanelFragment(), CoroutineScope {
    internal lateinit var saveAsPassageListView: SaveAsPassageListView
    internal var webView: WebView? = null
    /**
     * No member of this class assigns this flag. While it is false, processPendingRequest keeps
     * the request pending.
     */
    internal var logosInteropReady = false

    /**
     * Both IDs are used when the pane menu is built and again in paneMenuListener to dispatch, so
     * they must stay distinct.
     */
    private val MENU_ADD_TO_FAVORITES = 200
    private val MENU_VIEW_SETTINGS = 900

    /**
     * These hold the values last applied from a request. Favorites and history read them, and
     * updateHistory needs a reference or a text plus a title.
     */
    private var reference: String? = null
    private var text: String? = null
    private var referenceTitle: String? = null
    private var logosInterop: LogosInterop? = null
    /**
     * Holds at most one request. A later makePendingRequest overwrites an unprocessed one, and
     * processPendingRequest clears it just before applying it.
     */
    private var pendingRequest: ReportsPanelArguments? = null
    /**
     * This is only created in onCreateView when offline or without content. Otherwise it stays
     * null and the emptyState?.show calls do nothing.
     */
    private var emptyState: EmptyStateViewManager? = null
    /**
     * True from onViewStateRestored until onDestroyView. It is one of the two gates in
     * processPendingRequest.
     */
    private var viewsInteractive = false
    private lateinit var progressBar: ProgressBar
    /**
     * Link clicks and web component events set this flag. The next confirmed single tap consumes
     * it and resets it, so it suppresses exactly one tap.
     */
    private var ignoreLastTouch = false
    /**
     * This one client instance is passed to every report API helper that the interop request
     * handlers launch.
     */
    internal val libraryReportsClient = HttpClientLibraryReports()
    private val job: CompletableJob = Job()

    /**
     * Order matters here. setupLogosInterop runs after webView is found, because it needs a
     * non-null WebView to create LogosInterop. It also runs before loadUrl, so the handlers exist
     * before the page can raise events. The WebView stays GONE until onPageFinished makes it
     * visible.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.reports_main, container, false)

        webView = view.findViewById(R.id.webview)
        webView?.visibility = View.GONE
        setWebViewBackgroundColor()
        setupLogosInterop()
        webView?.settings!!.javaScriptEnabled = true
        webView?.settings!!.setMediaPlaybackRequiresUserGesture(false)
        webView?.webViewClient = webViewClient
        webView?.webChromeClient = webChromeClient
        // This is a local asset page. shouldOverrideUrlLoading returns false for file URLs, so the
        // page and its local files load inside the WebView.
        val url = "file:///android_asset/webcomponents/reports/index.html"
        webView?.loadUrl(url)

        // Show the empty state when offline or when there is no request with content.
        val hasNoContent = pendingRequest?.isEmpty() ?: true
        // The decision uses pendingRequest as it stands at view creation. For example, when online
        // with no request yet, hasNoContent is true and the get-started empty state is shown. When
        // offline, the connection message is shown whatever the request holds.
        val isOffline = !ConnectivityUtility.isConnected()
        if (isOffline || hasNoContent) {
            // The empty state's action activates the pane action bar, which is the search field
            // configured in onViewStateRestored.
            emptyState =
                EmptyStateViewManager(
                    view,
                    R.attr.factbookEmptyStateImage,
                    R.string.tools_factbook,
                    R.string.reports_empty_state_description,
                    if (isOffline) R.string.feature_requires_connection else R.string.empty_state_get_started
                ) { paneActionBar.activate() }.apply { show(true) }
        }

        // showProgressBar relies on this lateinit field, so calling it before onCreateView throws
        // UninitializedPropertyAccessException.
        progressBar = view.findViewById(R.id.factbook_progress_bar)

        // Save as Passage List view
        saveAsPassageListView = SaveAsPassageListView(
            requireContext(),
            SaveAsPassageListCallback(this)
        )

        return view
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        val titleStringId = R.string.reports_feature_title
        setTitle(getString(titleStringId))

        // Send single tap back up to the workspace to hide controls if needed.
        val gestureDetector =
            GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                // Always returns false and resets ignoreLastTouch on every confirmed tap. A tap
                // that immediately follows a link or component event is swallowed once, and the
                // next tap is forwarded again.
                override fun onSingleTapConfirmed(event: MotionEvent?): Boolean {
                    if (!ignoreLastTouch) {
                        // If user interacted with something other than a link or a collapsible section, hide or show the workspace controls.
                        val workspaceControlService =
                            WorkspaceControlService.get(context)
                        workspaceControlService?.sendSingleTap()
                    }

                    ignoreLastTouch = false
                    return false
                }
            })
        // The listener returns false, so the WebView still handles every touch itself. The gesture
        // detector only observes.
        webView?.setOnTouchListener { _, motionEvent -> gestureDetector.onTouchEvent(motionEvent); false }
    }

    /**
     * Updates [viewsInteractive] to let other parts of this class know when we can safely load content into the WebView.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Setting the flag does not send a waiting request by itself. That request goes out on the
        // next processPendingRequest call.
        viewsInteractive = true
        setPaneActionBarEditTextListener(m_readingActionBarEditTextListener)

    }

    override fun onResume() {
        super.onResume()

        // The receiver is registered here and unregistered in onPause, so layout only follows
        // control changes while the fragment is resumed.
        val intentFilter = IntentFilter()
        intentFilter.addAction("WorkspaceControlService.SHOWING_CONTROLS_CHANGED")
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(receiver, intentFilter)

        // Recomputing on resume catches any control visibility change that happened while paused
        // and the receiver was unregistered.
        updateViewLayoutForControls()
        WebViewUtility.adjustDisplayScaleFactor(webView)
    }

    override fun onPause() {
        super.onPause()

        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(receiver)
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Requests that arrive after this stay pending. cancelChildren stops in-flight report
        // fetches and passage-list saves tied to this view.
        viewsInteractive = false
        job.cancelChildren()
    }

    /**
     * Replaces any earlier unprocessed request, then tries to apply it at once. If a gate is
     * closed, it waits for a later processPendingRequest call.
     */
    fun makePendingRequest(request: ReportsPanelArguments) {
        pendingRequest = request
        processPendingRequest()
    }

    override fun getReadingPanelKind(): ReadingPanelKind {
        return ReadingPanelKind.FACTBOOK
    }

    override fun onCreatePaneOptionsMenu() {
        // The cast throws ClassCastException unless the parent fragment implements
        // IReadingFragment.
        val readingFragment = parentFragment as IReadingFragment
        readingFragment.onCreatePaneOptionsMenu(createPaneMenu())
    }

    private fun createPaneMenu(): PaneMenu {
        val paneMenu = PaneMenu()
        // Both items use group 999 and order 0, so they appear in insertion order.
        val addToFavoritesItem =
            paneMenu.add(
                999,
                MENU_ADD_TO_FAVORITES,
                0,
                R.string.add_favorites
            )
        addToFavoritesItem.setIcon(R.drawable.ic_menu_favorites)
        val displaySettingsItem =
            paneMenu.add(
                999,
                MENU_VIEW_SETTINGS,
                0,
                R.string.display_settings
            )
        displaySettingsItem.setIcon(R.drawable.ic_menu_view_settings)
        paneMenu.setPaneMenuItemListener(paneMenuListener)
        return paneMenu
    }

    private val paneMenuListener = PaneMenu.PaneMenuItemListener { item ->
        val itemId = item.itemId
        // Any other item ID is ignored.
        if (itemId == MENU_ADD_TO_FAVORITES) {
            addToFavorites()
        } else if (itemId == MENU_VIEW_SETTINGS) {
            startActivity(
                Intent(activity, SettingsActivity::class.java)
                    .putExtra(
                        "SettingsToDisplay",
                        SettingsToDisplay(true, true)
                    )
            )
        }
    }

    /**
     * Packs the current reference, text and title into a FactbookAppCommand and stores its saved
     * JSON as the favorite's navigation data. Any of these fields may still be null if no request
     * has been applied.
     */
    private fun addToFavorites() {
        val arguments = FactbookAppCommand()
        arguments.reference = reference
        arguments.text = text
        arguments.title = referenceTitle
        val navigationJson = arguments.save()
        val title = historyTitle
        val favoritesManager = FavoritesManager.getInstance()
        // The same historyTitle string names the favorite and fills the toast message.
        favoritesManager.createFavorite(navigationJson, null, title)
        Toast.makeText(
            activity,
            getString(R.string.favorite_added_message, title),
            Toast.LENGTH_SHORT
        ).show()
    }

    /**
     * Search field in the pane action bar
     */
    private val m_readingActionBarEditTextListener = object : IReadingActionBarEditTextListener {
        // A new query listener bound to this fragment is created on each call.
        override fun getOnQueryTextListener(): SearchView.OnQueryTextListener =
            ReportsQueryTextListener(this@ReportsFragment)
        override fun allowEditingText(): Boolean = true
        // processPendingRequest sets the subtitle to the request title, so the field opens showing
        // the current title.
        override fun getPrepopulatedText(): String = subtitle
        override fun getHintText(): String = getString(R.string.reports_search_hint)
        override fun getImeOptions(): Int = EditorInfo.IME_ACTION_SEARCH
    }


    /**
     * The getter builds the context anew on each access, but always around the same job, so
     * cancellation reaches every launched coroutine.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    private val webViewClient: WebViewClient = object : WebViewClient() {
        private val logosUrlSchemeInterceptor = LogosUrlSchemeInterceptor()

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            Log.d("ReportsFragment", "onPageStarted: $url")
        }

        // Pairs with the GONE set in onCreateView, so the panel shows nothing until the asset page
        // has finished loading.
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Log.d("ReportsFragment", "onPageFinished: $url")

            webView?.visibility = View.VISIBLE
        }

        override fun onPageCommitVisible(view: WebView?, url: String?) {
            super.onPageCommitVisible(view, url)
            Log.d("ReportsFragment", "onPageCommitVisible: $url")

        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            // Errors are only logged. No empty state or message is shown.
            Log.e("ReportsFragment", "Reports WebView error: ${error?.description}")
        }

        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)
            Log.d("ReportsFragment", "onLoadResource: $url")

        }

        // File URLs return false so the WebView loads them itself. Every other link goes to
        // CommonUrlUtility with OPEN_IN_EXTERNAL_BROWSER, and returning true stops the WebView
        // from navigating. Inside apply, url means request.url.
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            Log.d("ReportsFragment", "shouldOverrideUrlLoading:")

            // This is called when the user clicks on a link in the WebView
            // Links other than local files are handed to CommonUrlUtility
            request?.apply {
                // Check if it's loading from local assets and allow it if so
                if (url.scheme == "file") return false

                // When a worksheet section ID exists and the link is a Factbook link, the ID is
                // appended. For example, a link gains ?WorksheetSectionId=<id>, or
                // &WorksheetSectionId=<id> if it already has a query.
                val worksheetSectionId = parent.worksheetSectionId
                CommonUrlUtility.handleUri(
                    if (worksheetSectionId == null || !this.url.isFactbookUri)
                        this.url
                    else
                        this.url.buildUpon().appendQueryParameter("WorksheetSectionId", worksheetSectionId).build(),
                    context,
                    EnumSet.of(CommonUrlOptions.OPEN_IN_EXTERNAL_BROWSER)
                )
            }
            // Set the variable so the workspace knows not to hide navigation controls
            ignoreLastTouch = true
            return true
        }

        private val Uri.isFactbookUri: Boolean
            get() {
                // A URI that cannot be converted is not a Factbook link. Otherwise the segment
                // must equal "Factbook" exactly, case included.
                val logosUri = CommonUrlUtility.convertToLogosUri(this) ?: return false
                return LogosUri(logosUri).segment == "Factbook"
            }

        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest?
        ): WebResourceResponse? {
            // Every resource request passes through the interceptor. A null response leaves
            // loading to the WebView.
            return logosUrlSchemeInterceptor.shouldInterceptRequest(request)
        }
    }

    private val webChromeClient = ReportsWebChromeClient()

    /**
     * If webView is null, logosInterop stays null and no handler is registered. Event handlers
     * send no reply. Each request handler answers through responseHandler, either at once or from
     * a launched coroutine.
     */
    private fun setupLogosInterop() {
        webView?.let { webView -> logosInterop = LogosInterop(webView) }
        logosInterop?.run {
            addEventHandler("logos.library-reports.onComponentLoaded") {
                // The coroutine is launched on Main explicitly, because the scope's default
                // dispatcher is IO.
                launch(Dispatchers.Main) { onComponentLoadedCoroutine(this@ReportsFragment) }
            }
            // The payload is an array of section states, and each one is written through
            // setCollapsedSection, which commits once per entry. An empty or null array changes
            // nothing, including ignoreLastTouch.
            addEventHandler("logos.library-reports.setSectionsCollapsedState") { jsonString ->
                val collapsedStates =
                    jsonString?.let { JsonUtility.fromJson(it, Array<SectionCollapsedState>::class.java) }
                collapsedStates?.let {
                    if (it.any()) {
                        it.forEach { state ->
                            setCollapsedSection(state.section, state.isCollapsed)
                        }
                        ignoreLastTouch = true
                    }
                }
            }
            // The parsed request is not otherwise used. A non-null parse only marks the next tap
            // as ignored.
            addEventHandler("logos.library-reports.showPassagesInBible") { jsonString ->
                jsonString?.let { JsonUtility.fromJson(it, ShowPassagesInBibleRequest::class.java) }
                    ?.let {
                        // Set the variable so the workspace knows not to hide navigation controls
                        ignoreLastTouch = true
                    }
            }
            // Only a payload that parses to non-null triggers the save and the tap suppression.
            addEventHandler("logos.library-reports.saveAsPassageList") { jsonString ->
                jsonString?.let { JsonUtility.fromJson(it, SaveAsPassageListRequest::class.java) }
                    ?.let {
                        savePassageList(it)
                        ignoreLastTouch = true
                    }
            }
            // Answers synchronously. Collapsed sections are limited to the component's
            // supportedSectionKinds, so a null request yields an empty list. The low-light flag
            // mirrors the display color scheme setting.
            addRequestHandler("logos.library-reports.getInitializationData") { data: String?, responseHandler ->
                val requestJson =
                    data?.let { JsonUtility.fromJson(it, GetInitializationDataRequest::class.java) }

                val currentLanguage = Locale.getDefault().language
                // Picks the first offered locale whose language matches the device. For example,
                // device language "de" with ["en-US","de-DE"] gives "de-DE". With no match or no
                // list, the value falls back to "en-US".
                val languageTag = requestJson?.availableLocales
                    ?.firstOrNull {
                        Locale.forLanguageTag(it).language == currentLanguage
                    }

                val initializationData = GetInitializationDataResponse(
                    languageTag ?: "en-US",
                    collapsedSections.filter { requestJson?.supportedSectionKinds?.contains(it) == true },
                    LogosServices.getSettingsModel(requireContext().applicationContext).colorScheme == ResourceDisplaySettings.ColorScheme.LOW_LIGHT,
                    true,
                    excludedSections,
                    Locale.getDefault().toLanguageTag(),
                    ReportsHelper.getApplicationFamily(),
                    null,
                    null,
                    true
                )
                val response = JsonUtility.toJson(initializationData)
                responseHandler(Result.success(response))
            }
            // This handler and the four below share one pattern. The payload is parsed into its
            // DTO and the helper runs on an IO coroutine with the shared client. A missing or null
            // payload fails at once with "Unknown".
            addRequestHandler("logos.library-reports.api.getTemplateSections") { data: String?, responseHandler ->
                val requestDto = data?.let { JsonUtility.fromJson(it, GetTemplateSectionsRequestDto::class.java) }
                if (requestDto != null) {
                    launch {
                        fetchTemplateSections(
                            requestDto,
                            responseHandler,
                            libraryReportsClient
                        )
                    }
                } else {
                    responseHandler(Result.failure(Throwable("Unknown")))
                }
            }
            // Report generation follows the same parse, launch and fail-on-null pattern as
            // getTemplateSections.
            addRequestHandler("logos.library-reports.api.generate") { data: String?, responseHandler ->
                val requestDto = data?.let { JsonUtility.fromJson(it, GenerateRequestDto::class.java) }
                if (requestDto != null) {
                    launch {
                        generateReport(
                            requestDto,
                            responseHandler,
                            libraryReportsClient
                        )
                    }
                } else {
                    responseHandler(Result.failure(Throwable("Unknown")))
                }
            }
            // Root nodes of the hierarchy are fetched with the same pattern.
            addRequestHandler("logos.library-reports.api.getHierarchyNodeRoots") { data: String?, responseHandler ->
                val requestDto = data?.let { JsonUtility.fromJson(it, GetHierarchyNodeRootsRequestDto::class.java) }
                if (requestDto != null) {
                    launch {
                        fetchHierarchyNodeRoots(
                            requestDto,
                            responseHandler,
                            libraryReportsClient
                        )
                    }
                } else {
                    responseHandler(Result.failure(Throwable("Unknown")))
                }
            }
            // Child nodes are fetched with the same pattern.
            addRequestHandler("logos.library-reports.api.getHierarchyNodeChildren") { data: String?, responseHandler ->
                val requestDto = data?.let { JsonUtility.fromJson(it, GetHierarchyNodeChildrenRequestDto::class.java) }
                if (requestDto != null) {
                    launch {
                        fetchHierarchyNodeChildren(
                            requestDto,
                            responseHandler,
                            libraryReportsClient
                        )
                    }
                } else {
                    responseHandler(Result.failure(Throwable("Unknown")))
                }
            }
            // Hierarchy paths are fetched with the same pattern.
            addRequestHandler("logos.library-reports.api.getHierarchyPaths") { data: String?, responseHandler ->
                val requestDto = data?.let { JsonUtility.fromJson(it, GetHierarchyPathsRequestDto::class.java) }
                if (requestDto != null) {
                    launch {
                        fetchHierarchyPaths(
                            requestDto,
                            responseHandler,
                            libraryReportsClient
                        )
                    }
                } else {
                    responseHandler(Result.failure(Throwable("Unknown")))
                }
            }
        }
    }

    fun showProgressBar(show: Boolean) {
        progressBar.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * The color comes from the theme attribute, so the WebView background matches the theme before
     * the page paints.
     */
    private fun setWebViewBackgroundColor() {
        val backgroundColor = ContextUtility.obtainStyledColorAttribute(
            context,
            R.attr.factbookBackgroundColor
        )
        webView?.setBackgroundColor(backgroundColor)
    }

    /**
     * This is null when the fragment is not attached to an activity. Reads then return an empty
     * list and writes are skipped.
     */
    private val sharedPreferences get() = activity?.getSharedPreferences("Reports", Context.MODE_PRIVATE)

    private val collapsedSections: List<String>
        get() {
            // One string set is stored per template, under the key "<template>.section.collapsed".
            val key = "${templateName}.section.collapsed"
            val sections = sharedPreferences?.getStringSet(key, emptySet()) ?: emptySet()
            return sections.toList()
        }

    /**
     * Works on a copy of the stored set, because the set returned by getStringSet must not be
     * modified. It writes the new set with commit, which blocks the calling thread. For example,
     * stored {"a"} and collapsing "b" gives {"a","b"}, and expanding "a" then gives {"b"}.
     * Collapsing an already collapsed section changes nothing.
     */
    private fun setCollapsedSection(section: String, isCollapsed: Boolean) {
        val key = "${templateName}.section.collapsed"
        sharedPreferences?.let { preferences ->
            val updatedSectionIds =
                preferences.getStringSet(key, emptySet())?.toMutableSet() ?: mutableSetOf()
            val result = if (isCollapsed) {
                updatedSectionIds + section
            } else {
                updatedSectionIds - section
            }

            with(preferences.edit()) {
                putStringSet(key, result.toSet())
                commit()
            }
        }
    }

    private fun savePassageList(requestData: SaveAsPassageListRequest) {
        // The tracking event is sent before the save is launched on IO, so it fires even if the
        // save later fails or is cancelled.
        TrackerUtility.sendEvent("Passage Lists", "Create", "Source", templateName)
        launch {
            savePassageListCoroutine(requestData, this@ReportsFragment)
        }
    }

    /**
     * The gates run in order. Offline, the request stays pending and the empty state stays up.
     * Content hides the empty state even while the views or component are not ready. Only after
     * both gates pass is the request cleared and applied.
     */
    internal fun processPendingRequest() {
        pendingRequest?.let {

            // Don't process the request without a network connection
            if (!ConnectivityUtility.isConnected()) {
                return
            }

            // Process the request if we have content to show.
            if (it.isNotEmpty()) {
                emptyState?.show(false)
            }

            // Keep the request pending until the views are interactive and the Reports WebComponent is ready.
            if (!viewsInteractive || !logosInteropReady)
                return

            // Clear out pending request so we don't handle it twice
            pendingRequest = null

            // A null or empty title gives false. Otherwise the result records whether the title
            // differs. For example, a stored "Paul" with a new "Paul" gives false, so no history
            // entry is written.
            val titleUpdate = it.title?.let { newTitle ->
                if (newTitle.isEmpty()) {
                    false // Ignore empty titles
                } else {
                    var changeDetected = referenceTitle != newTitle
                    referenceTitle = newTitle

                    // Subtitle is only updated if the Context is set
                    if (context != null) {
                        subtitle = newTitle
                    }
                    changeDetected
                }
            } ?: false

            val reference = it.reference
            // A reference and a text are each sent as their own setKey request. When both are
            // present, two requests go out, reference first.
            if (!reference.isNullOrEmpty()) {
                this.reference = reference
                val requestData = ReportKeyDto(uavReference = reference)
                interopSetKey(requestData)
            }

            val suggestion = it.text
            if (!suggestion.isNullOrEmpty()) {
                this.text = suggestion
                val reportKeyDto = ReportKeyDto(text = suggestion)
                interopSetKey(reportKeyDto)
            }

            // History is only updated when the title changed and this panel's worksheet section is
            // currently shown.
            if (titleUpdate) {
                val worksheetSectionId = parent.worksheetSectionId
                if (WorkspaceManager.isWorksheetSectionShown(worksheetSectionId)) {
                    updateHistory(createDefaultNavigationArguments(), true)
                }
            }
        }
    }

    // Send a request for the Library Reports Web Component to update the current Key
    private fun interopSetKey(reportKey: ReportKeyDto) {
        // Every key is sent with this template name and isSourceLink set to true. If logosInterop
        // is null, nothing is sent.
        val requestData = KeyData(
                reportKey,
                templateName,
                isSourceLink = true
            )
        val requestJson = JsonUtility.toJson(requestData)
        logosInterop?.sendRequest("logos.library-reports.setKey", requestJson, interopSetKeyResponseHandler)
    }

    /**
     * This only acts when the root view is a FrameLayout with margin layout params. With controls
     * showing, the top margin is the content padding. The bottom margin is the control height,
     * applied only if the section is not in the TOP position. With controls hidden, both margins
     * are zero.
     */
    private fun updateViewLayoutForControls() {
        (view as? FrameLayout)?.let { root ->
            (root.layoutParams as? ViewGroup.MarginLayoutParams)?.let { layoutParams ->
                val workspaceControlService = WorkspaceControlService.get(context)
                val isControlMenuOpened = workspaceControlService?.showingControls() ?: false
                val worksheetSectionId = parent.worksheetSectionId
                val isAtTheTopPosition =
                    WorkspaceManager.getWorksheetSectionPosition(worksheetSectionId) == WorkspaceManager.SectionPosition.TOP
                val topMargin =
                    if (isControlMenuOpened) getDimension(R.dimen.workspaceContentTopPadding).toInt() else 0
                val bottomMargin =
                    if (isControlMenuOpened && !isAtTheTopPosition) getDimension(R.dimen.workspaceControlHeightExcludingShadow).toInt() else 0
                layoutParams.topMargin = topMargin
                layoutParams.bottomMargin = bottomMargin
                // Reassigning the layout params makes the view re-measure with the new margins.
                root.layoutParams = layoutParams
            }
        }
    }

    /**
     * Reacts only to the controls-changed action, which is the only action in the filter
     * registered in onResume.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("WorkspaceControlService.SHOWING_CONTROLS_CHANGED" == intent.action) {
                updateViewLayoutForControls()
            }
        }
    }

    /**
     * The same value keys the collapsed-section preferences and is sent in setKey, tracking and
     * history items.
     */
    internal val templateName: String
        get() = ReportTemplate.FACTBOOK.value

    /**
     * Sent in the initialization data, so the component leaves out the bookstore section.
     */
    protected val excludedSections: List<String>
        get() = listOf("bookstore")

    protected val historyTitle: String
        get() {
            // Uses referenceTitle, falling back to the subtitle and then to "", and formats the
            // result into the history title string.
            val title = referenceTitle ?: subtitle
            return resources.getString(
                R.string.reports_history_title,
                title ?: ""
            )
        }

    protected fun updateHistory(
        panelNavigationArguments: ReadingPanelNavigationArguments,
        successfulNavigation: Boolean
    ) {
        val title = historyTitle
        val reference = reference
        val text = text
        val referenceTitle = referenceTitle
        // && binds tighter than ||. So the method returns when both reference and text are null,
        // or when there is no title. For example, a reference with a null title still returns.
        if (reference == null && text == null || referenceTitle == null) return

        val worksheetSectionId = parent.worksheetSectionId
        val item = ReportsPanelHistoryItem(
            title,
            worksheetSectionId,
            panelNavigationArguments.navigationId,
            panelNavigationArguments.navigationSource,
            readingPanelKind,
            reference,
            text,
            referenceTitle,
            templateName
        )

        // When the last back item for this section has the same navigation ID, it is replaced
        // rather than stacked. A new item is submitted only if its location differs. It reaches
        // the general history only on successful navigation with INCLUDE.
        if (panelNavigationArguments.historyOptions != HistoryOptions.EXCLUDE) {
            val historyManager = LogosServices.getHistoryManager(ApplicationUtility.getApplicationContext())
            val backHistoryManager = historyManager.panelBackHistoryManager

            // Find the most recent back history item for this worksheet section.
            var lastBackItem =
                backHistoryManager.findLastBackHistoryItemForWorksheetSection(item.worksheetSectionId)

            // If the last back item has the same navigation ID, remove it
            if (lastBackItem != null && lastBackItem.navigationId == panelNavigationArguments.navigationId) {
                backHistoryManager.removeBackHistoryItem(lastBackItem)
                // Find last back item again
                lastBackItem =
                    backHistoryManager.findLastBackHistoryItemForWorksheetSection(item.worksheetSectionId)
            }

            // We should only proceed if this is a different location than our last back history item
            if (!item.locationEquals(lastBackItem)) {
                backHistoryManager.submitBackHistoryItem(item)
                if (successfulNavigation && panelNavigationArguments.historyOptions == HistoryOptions.INCLUDE) {
                    historyManager.submitHistoryItemAsync(item)
                }
            }
        }
    }

    protected val nextNavigationId: Int
        get() {
            val applicationContext = ApplicationUtility.getApplicationContext()
            val historyManager = LogosServices.getHistoryManager(applicationContext)
            // The value is read from the panel back history manager on each access.
            return historyManager.panelBackHistoryManager.nextNavigationId
        }

    /**
     * These defaults include the navigation in history, so processPendingRequest's call to
     * updateHistory can reach the general history.
     */
    protected fun createDefaultNavigationArguments(): ReadingPanelNavigationArguments {
        return ReadingPanelNavigationArguments(
            nextNavigationId,
            NavigationSource.OTHER,
            PaneLinkOptions.LINK_ON_NAVIGATED,
            HistoryOptions.INCLUDE
        )
    }

    internal fun navigateToFirstSuggestion(query: String) {
        // Runs on the IO scope tied to job, so destroying the view cancels it.
        launch { navigateToFirstSuggestionCoroutine(query, this@ReportsFragment) }
    }

    companion object {
        /**
         * Takes no arguments. Content arrives later through makePendingRequest.
         */
        @JvmStatic
        fun newInstance(): ReportsFragment = ReportsFragment()
    }
}
