/*
 * Shows a sermon document in a reading panel: it inflates a layout with a toolbar, a scrolling
 * rich-text view and an error label, then fetches the sermon's rich text on an IO coroutine and
 * hands it to the view on the main thread. The document-change overrides start that fetch, and
 * invalidation swaps the content for the error label and rebuilds the toolbar menu. Scroll and
 * single-tap gestures on the text go to the workspace control service. Link taps become pending
 * reading requests on the parent. The toolbar menu offers speaking mode, favorites and display
 * settings.
 */
package com.solvolio.commonlogos.sermons.view

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.lansavio.sermonsapi.client.SermonsApiClient
import com.lansavio.sermonsapi.models.GetSermonRichTextContentRequestDto
import com.solvolio.commonlogos.DocumentPanelFragment
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsActivity
import com.solvolio.commonlogos.SettingsToDisplay
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.view.LogosRichTextView
import com.solvolio.digitallibrary.LicenseManager
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.richtext.OnRichTextLinkClickedListener
import com.solvolio.richtext.RichTextData
import com.solvolio.richtext.RichTextDataUtility
import com.solvolio.utility.android.ContextUtility
import com.solvolio.workspace.WorkspaceControlServiceBase

import kotlin.coroutines.CoroutineContext
import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Acts as its own coroutine scope, so a bare launch inside this class runs under the shared job.
 */
class SermonDocumentPanelFragment : DocumentPanelFragment(), CoroutineScope {

    private lateinit var toolbar: Toolbar
    private lateinit var sermonContentView: LogosRichTextView
    /**
     * Only assigned once a fetch completes; reading it before that throws because it is lateinit.
     */
    private lateinit var sermonContentRichText: String
    private lateinit var invalidTextView: TextView
    private lateinit var scrollView: ScrollView
    private var lastTouchWasLinkClick = false
    /**
     * Kept as one instance so each menu rebuild attaches the same listener rather than creating a
     * new one.
     */
    private val menuItemListener = Toolbar.OnMenuItemClickListener { item -> handleMenuItem(item) }
    private val job = Job()
    /**
     * The default dispatcher is IO, so any view work inside a launch must switch to Main, as
     * updateRichText does.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    // ===========================================================================
    // Fragment overrides
    // ===========================================================================
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.sermon_document, container, false)
        // The parent's reading action bar is hidden because this panel shows its own toolbar from
        // the inflated layout.
        parent.readingActionBar?.setVisibility(View.GONE)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.navigationIcon = null
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Records a screen view tagged with the document id each time the view is created.
        TrackerUtility.sendView("/documents/sermon", documentId)
        scrollView = view.findViewById(R.id.scroll_view)
        invalidTextView = view.findViewById(R.id.invalid_text)
        setUpSermonView(view)

    }

    override fun onResume() {
        super.onResume()
        // The title is refreshed on every resume; when documentInfo is null only an error is
        // logged and the title stays as it was.
        documentInfo?.let {
            toolbar.title = it.title
        } ?: Log.e(
            "SermonDocumentPanelFrag",
            "documentInfo is null, cannot start Fragment"
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the text when the view goes away, since the fragment can outlive its views.
        sermonContentView.setRichText(null)
    }

    private fun setUpSermonView(view: View) {
        m_viewsInteractive = true
        sermonContentView = view.findViewById(R.id.sermon_content)
        sermonContentView.setOptionalControlServiceGestureListener(object :
            LogosRichTextView.OptionalControlServiceGestureListener {
            override fun onScroll(
                e1: MotionEvent?,
                e2: MotionEvent?,
                distanceX: Float,
                distanceY: Float
            ): Boolean {
                // requireContext throws if the fragment is detached, and the !! throws if no
                // control service is returned; returning true consumes the gesture.
                val controlService =
                    WorkspaceControlServiceBase.get(requireContext())!!
                controlService.sendVerticalScrollEvent(distanceY.roundToInt())
                return true
            }

            override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                val controlService =
                    WorkspaceControlServiceBase.get(requireContext())!!
                controlService.sendSingleTap()
                return true
            }
        })
        sermonContentView.setOnRichTextLinkClickedListener(object :
            OnRichTextLinkClickedListener() {
            // Short and long clicks both take the same path, so a long press never gets separate
            // handling.
            override fun onLinkClicked(link: RichTextData): Boolean {
                richTextLinkClicked(link)
                return true
            }

            override fun onLinkLongClicked(link: RichTextData): Boolean {
                richTextLinkClicked(link)
                return true
            }

        })
    }

    private fun richTextLinkClicked(richTextData: RichTextData) {
        lastTouchWasLinkClick = true
        // Turns the link data into a URI and queues it on the parent as a pending reading request.
        val logosUri = RichTextDataUtility.tryCreateLogosUri(richTextData)
        parent.makePendingRequest(ReadingFeatureArguments(logosUri));
    }

    override fun onCreatePaneOptionsMenu() {
        // Skips the rebuild when the fragment has no view, because the menu items belong to the
        // inflated toolbar.
        if (view == null) return

        val menu = toolbar.menu
        // Clearing first keeps repeated calls, for example from onDocumentInvalidated, from
        // stacking duplicate items.
        menu.clear()

        val menuInflater = MenuInflater(context)
        menuInflater.inflate(R.menu.documents_toolbar_menu, menu)

        // This tint is shared by the rename, favorites and settings icons; the speaking-mode icon
        // uses the toolbar icon color instead.
        val tint = ContextUtility.obtainStyledColorAttribute(
            requireContext(),
            R.attr.menuItemIconTintColor
        )
        val colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            tint, BlendModeCompat.SRC_ATOP
        )

        // Rename document.
        val renameDocumentTitle = toolbar.menu.findItem(R.id.rename_document_title)
        // isDocumentTitleEditable returns false in this class, so the rename item is always hidden
        // here whatever m_documentValid is.
        renameDocumentTitle.isVisible = m_documentValid && isDocumentTitleEditable
        renameDocumentTitle.icon.colorFilter = colorFilter

        // Add to favorites.
        val addToFavorites = toolbar.menu.findItem(R.id.add_to_favorites)
        addToFavorites.isEnabled = m_documentValid
        addToFavorites.icon.colorFilter = colorFilter

        // View settings.
        val viewSettings = toolbar.menu.findItem(R.id.documents_view_settings)
        viewSettings.icon.colorFilter = colorFilter

        val navbarIconTint = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            ContextUtility.obtainStyledColorAttribute(requireContext(), R.attr.toolbarIconColor),
            BlendModeCompat.SRC_ATOP
        )

        // Sermon Speaking Mode.
        val menuItem = toolbar.menu.findItem(R.id.sermon_presenter)
        // Speaking mode only appears when the license manager reports that feature unlocked.
        menuItem.isVisible = LicenseManager.getInstance().isSermonSpeakingModeFeatureUnlocked
        menuItem.icon.colorFilter = navbarIconTint

        toolbar.setOnMenuItemClickListener(menuItemListener)
    }

    private fun updateRichText() {
        // The network call runs on IO. The nested launch joins the same job and moves the view and
        // title updates to the main thread. A null response content is replaced with empty text,
        // so the view is cleared rather than left stale.
        launch {
            val client = SermonsApiClient()
            val docId = documentInfo.documentId
            val requestDto = GetSermonRichTextContentRequestDto(docId)
            val response = client.getSermonRichTextContent(requestDto)
            sermonContentRichText = response.content ?: ""
            launch(Dispatchers.Main) {
                sermonContentView.setRichText(sermonContentRichText)
                toolbar.title = documentInfo.title
            }
        }
    }

    override fun getLocalizedDocumentKind(): String {
        return getString(R.string.sermon)
    }

    override fun onDocumentInfoChanged() {
        // A non-Sermon document kind throws IllegalStateException from check; a null documentInfo
        // skips the fetch entirely.
        documentInfo?.let { docInfo ->
            check(docInfo.documentKind.name == "Sermon") {
                ("SermonDocumentPanelFrag: documentInfo should not be null")
            }
            updateRichText()
        }
    }

    /**
     * Uses the same guard and fetch as onDocumentInfoChanged, so either callback reloads the text.
     */
    override fun onDocumentChanged() {
        documentInfo?.let { docInfo ->
            check(docInfo.documentKind.name == "Sermon") {
                ("SermonDocumentPanelFrag: documentInfo should not be null")
            }
            updateRichText()
        }
    }

    override fun onDocumentInvalidated() {
        // Hides the content and shows the error label, then rebuilds the menu so rename visibility
        // and favorites enablement pick up m_documentValid.
        scrollView.visibility = View.GONE
        invalidTextView.visibility = View.VISIBLE
        onCreatePaneOptionsMenu()
    }

    override fun setDocumentTitleCore(newTitle: String?) {
        // Updates the model and toolbar at once, then reloads the document info, which may lead to
        // onDocumentInfoChanged and a fresh fetch.
        documentInfo.document.title = newTitle
        toolbar.title = newTitle
        reloadDocumentInfo()
    }

    override fun getReadingPanelKind(): ReadingPanelKind {
        return ReadingPanelKind.SERMON_DOCUMENT
    }

    private fun handleMenuItem(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.sermon_presenter -> {
                TrackerUtility.sendEvent("Preaching Mode", "Launch")
                // Any null along the navigator chain silently does nothing. Otherwise the
                // presenter screen opens for this document and is left out of history.
                ScreenNavigator.get(context)?.buildNavigation(SermonPresenterScreen(documentId))
                    ?.excludeFromHistory()?.go()
            }
            R.id.add_to_favorites -> addToFavorites()
            R.id.documents_view_settings -> {
                TrackerUtility.sendEvent("Reading Action", "Display Settings")

                // Opens settings showing only the theme section.
                val showDisplaySettingsIntent = Intent(activity, SettingsActivity::class.java).putExtra(
                    "SettingsToDisplay", SettingsToDisplay(theme = true)
                )
                startActivity(showDisplaySettingsIntent)
            }

        }
        // Reports every item as handled, including ids not matched above.
        return true
    }

    override fun isDocumentTitleEditable(): Boolean {
        return false
    }

    companion object {

        /**
         * Builds the fragment with no arguments bundle.
         */
        @JvmStatic
        fun newInstance(): SermonDocumentPanelFragment {
            return SermonDocumentPanelFragment()
        }
    }
}
