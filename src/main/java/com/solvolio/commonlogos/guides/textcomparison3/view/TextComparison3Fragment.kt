/*
 * Shows a list comparing one Bible reference across several resources, as a guide panel whose key
 * is always a ReferenceGuideKey. A query or navigation sets that key, and reload asks
 * TextComparison3Presenter for comparisons, which come back through updateList or
 * errorLoadingComparisons into TextComparison3ListAdapter. Scrolling runs the other way: the row
 * near the top of the list becomes the new key and the navigation box is refreshed. A shared
 * ResourceCollectionListClient decides which resources are compared. Loading waits until that
 * client is initialized, and its callbacks, with font setting changes, start new loads. Listeners
 * registered in onCreateView are removed in onDestroyView, and presenter jobs are cancelled in
 * onDestroy.
 */
package com.solvolio.commonlogos.guides.textcomparison3.view

import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.OnScrollListener

import com.lansavio.account.OurAccountManager
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.PaneLinkOptions
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsModel
import com.solvolio.commonlogos.app.EmptyStateViewManager
import com.solvolio.commonlogos.guides.GuideKey
import com.solvolio.commonlogos.guides.GuidePanelFragment
import com.solvolio.commonlogos.guides.ReferenceGuideKey
import com.solvolio.commonlogos.guides.UnparsedGuideKey
import com.solvolio.commonlogos.guides.guidekey.TextComparison3GuideKeyManager
import com.solvolio.commonlogos.guides.textcomparison3.model.TextComparison3Item
import com.solvolio.commonlogos.guides.textcomparison3.model.TextComparison3ResourceCollectionListClientFactory
import com.solvolio.commonlogos.guides.textcomparison3.presenter.LoadDirection
import com.solvolio.commonlogos.guides.textcomparison3.presenter.TextComparison3Presenter
import com.solvolio.commonlogos.guides.textcomparison3.viewinterface.ITextComparison3View
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments
import com.solvolio.commonlogos.resourcecollections.ResourceCollectionInfo
import com.solvolio.commonlogos.resourcecollections.ResourceCollectionListClient
import com.solvolio.commonlogos.resourcecollections.ResourceCollectionListClient.OnChangedCallback
import com.solvolio.commonlogos.resourcedisplay.PaneMenu
import com.solvolio.commonlogos.resourcedisplay.PaneMenu.PaneMenuItem
import com.solvolio.commonlogos.resourcedisplay.PaneMenu.PaneMenuItemListener
import com.solvolio.datatypes.CommonDataTypes
import com.solvolio.digitallibrary.ResourceDisplaySettings.DigitalLibrarySettings
import com.solvolio.digitallibrary.ResourceDisplaySettings.DigitalLibrarySettings.DEFAULT_READING_FONT
import com.solvolio.digitallibrary.ResourceDisplaySettings.DigitalLibrarySettings.GREEK_READING_FONT
import com.solvolio.digitallibrary.ResourceDisplaySettings.DigitalLibrarySettings.HEBREW_READING_FONT
import com.solvolio.digitallibrary.ResourceDisplaySettings.DigitalLibrarySettings.LINE_SPACING_2
import com.solvolio.digitallibrary.ResourceDisplaySettings.DigitalLibrarySettings.SCALING_FACTOR_2
import com.solvolio.digitallibrary.ResourceDisplaySettings.OnDigitalLibrarySettingChanged
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility

import java.util.EnumSet

import kotlin.math.abs

/**
 * The presenter is created with the fragment, so it outlives any one view; lateinit view fields
 * are valid only between onCreateView and onDestroyView.
 */
class TextComparison3Fragment : GuidePanelFragment(TextComparison3GuideKeyManager()), ITextComparison3View {

    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    override fun getReadingPanelKind(): ReadingPanelKind {
        return ReadingPanelKind.TEXT_COMPARISON_GUIDE
    }

    override val panelTitle: String get() {
        return resources.getString(R.string.text_comparison)
    }

    /**
     * Syncs the guide key to the list position, checking only after enough movement has built up.
     */
    private val scrollListener: OnScrollListener = object : OnScrollListener() {

        // Pixels of vertical scroll that must build up before the visible row is checked again.
        val SCROLL_GRANULARITY: Int = 60
        var scrolled: Int = 0

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

            super.onScrolled(recyclerView, dx, dy)

            // Scrolls in opposite directions cancel out, so dy of +40 then -30 leaves 10 and no
            // check happens.
            scrolled += dy

            // With dy of 25, 25 and 15 the total reaches 65, which is over 60, so the count resets
            // and one lookup runs.
            if (abs(scrolled) > SCROLL_GRANULARITY) {
                scrolled = 0

                val firstVisibleItemPosition = getItemNearTop()
                val listItem = (adapter.getItem(firstVisibleItemPosition))

                if (listItem != null) {
                    val newKey = ReferenceGuideKey(listItem.reference)
                    // The key is only replaced and the navigation box redrawn when the row's
                    // reference differs, so small scrolls within one row cost nothing more.
                    if (this@TextComparison3Fragment.guideKey != newKey) {
                        this@TextComparison3Fragment.guideKey = newKey
                        updateNavigationBox()
                    }
                }
            }
        }

        // Position of the item a third of the way down the list.
        private fun getItemNearTop(): Int {
            // In a 900 by 600 view the probe point is (300, 300): horizontally centred, a third of
            // the way down.
            val firstVisibleItemOffset : Float = recyclerView.getHeight() / 3.0f
            val firstVisibleItemX : Float = recyclerView.getWidth() / 2.0f
            val childView: View? = recyclerView.findChildViewUnder(firstVisibleItemX, firstVisibleItemOffset)
            var childPos: Int = 0
            // If no child is under the point, childPos stays 0, and a negative layout position is
            // also clamped to 0 below.
            if (childView != null) childPos = recyclerView.getChildLayoutPosition(childView)
            return if (childPos < 0) 0 else childPos // normalize
        }
    }

    private lateinit var adapter: TextComparison3ListAdapter
    private val presenter: TextComparison3Presenter = TextComparison3Presenter(this)

    private lateinit var errorMessageView: TextView
    private lateinit var collectionsClient: ResourceCollectionListClient

    /**
     * Returns the resources to compare: the default collection when signed in and the client is
     * ready, an empty list when signed in but not ready, and otherwise the fixed list.
     */
    override fun getCollectionResourceIds(): List<String> {

        var resourceIds: List<String>

        if (OurAccountManager.getInstance().isAuthenticated()) {
            if (collectionsClient.isInitialized) {
                resourceIds = collectionsClient.getDefaultCollectionsEntry().getResourceIds(true, WorkState.NONE)
            } else {
                resourceIds = emptyList()
            }
        } else {
            val productConfig = LogosServices.getProductConfiguration(ApplicationUtility.getApplicationContext())

            // Default Bible
            val defaultId = productConfig.getDefaultBibleResourceId()

            // unauth minimum
            resourceIds = UNAUTHENTICATED_RESOURCE_IDS
            if (!resourceIds.contains(defaultId)) {
                // The default Bible is put first only when it is missing, so with a default
                // outside the six fixed IDs the list has seven entries.
                resourceIds = listOf(defaultId) + resourceIds
            }
        }
        return resourceIds
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(R.layout.text_comparison_3_panel_view, container, false)

        recyclerView = rootView.findViewById(R.id.comparisons)
        layoutManager = LinearLayoutManager(getContext())
        recyclerView.setLayoutManager(layoutManager)
        // The adapter exists before the scroll listener is added, because the listener reads rows
        // from it.
        this.adapter = TextComparison3ListAdapter(presenter, this)
        recyclerView.setAdapter(this.adapter)

        recyclerView.addOnScrollListener(scrollListener)

        errorMessageView = rootView.findViewById(R.id.error_message)

        // The client is the factory's shared instance, so this callback is removed in
        // onDestroyView to stop updates reaching a destroyed view.
        collectionsClient = TextComparison3ResourceCollectionListClientFactory.instance
        collectionsClient.addChangedCallback(collectionsListChanged)
        settingsModel.addOnSettingChanged(onDigitalLibrarySettingChanged)
        return rootView
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        // A recreated view starts empty; with no pending request the current key is loaded again.
        val reloadCurrent = pendingRequest == null && !firstCollectionsUpdate
        super.onViewStateRestored(savedInstanceState)
        if (reloadCurrent) {
            reload()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        settingsModel.removeOnSettingChanged(onDigitalLibrarySettingChanged)
        collectionsClient.removeChangedCallback(collectionsListChanged)
        recyclerView.removeOnScrollListener(scrollListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Presenter jobs are cancelled only here, not on view destruction, so work can span a view
        // being recreated.
        presenter.cancelJobs()
    }

    override fun createPaneMenu(): PaneMenu {
        val paneMenu: PaneMenu = super.createPaneMenu()

        // The collections item only appears once the client reports collections;
        // onCollectionsUpdated rebuilds the menu when that changes.
        if (collectionsClient.hasCollections()) {
            paneMenu.add(999, COLLECTIONS_MENU_ITEM_ID, 0, R.string.resource_collections).setIcon(R.drawable.ic_menu_collections)
        }

        return paneMenu
    }

    override protected val paneMenuListener: PaneMenuItemListener get() {
        return paneMenuItemListenerWrapper
    }

    /**
     * Wraps the base listener captured at construction, so the collections item is handled here
     * and every other item goes to the base listener.
     */
    private val paneMenuItemListenerWrapper: PaneMenuItemListenerWrapper = PaneMenuItemListenerWrapper(super.paneMenuListener)

    private inner class PaneMenuItemListenerWrapper(private val m_base: PaneMenuItemListener) : PaneMenuItemListener {
        override fun onPaneOptionsItemSelected(item: PaneMenuItem) {
            val id = item.itemId

            if (id == COLLECTIONS_MENU_ITEM_ID) {
                collectionsClient.showCollectionsPicker(requireActivity())
            } else {
                m_base.onPaneOptionsItemSelected(item)
            }
        }
    }

    override val mainView: View get() {
        return recyclerView
    }

    override fun createEmptyStateViewManager(): EmptyStateViewManager {
        return EmptyStateViewManager(
                requireView(),
                R.attr.textComparisonEmptyStateImage,
                R.string.text_comparison,
                R.string.text_comparison_empty_state_description,
                R.string.guides_empty_state_select_passage,
                View.OnClickListener { this.emptyStateOnClick() })
        }
        
    private fun emptyStateOnClick() {
        showVersePicker()
    }

    /**
     * The raw query becomes the subtitle even when it cannot be parsed as a reference.
     */
    override fun onStartParseGuideKeyForQuery(query: String) {
        setSubtitle(query)
        val bibleDataTypeReference = CommonDataTypes.getInstance().bibleDataType.currentLocaleFormatInfo.parseReference(query)
        if (bibleDataTypeReference == null) {
            finishParseGuideKeyForQuery(UnparsedGuideKey(query))
        } else {
            finishParseGuideKeyForQuery(ReferenceGuideKey(bibleDataTypeReference))
        }
    }

    override fun finishParseGuideKeyForQuery(guideKey: GuideKey) {
        // An UnparsedGuideKey is ignored, so an unreadable query leaves the current key and list
        // as they were.
        val referenceGuideKey = guideKey as? ReferenceGuideKey
        if (referenceGuideKey != null) {
            this.guideKey = referenceGuideKey
            reload()
            tryToUpdateWorksheetSettings()
        }
    }

    override fun hasVerseMapAction(): Boolean {
        return CommonLogosServices.getProductConfiguration().isBibleApp
    }

    override val favoritesTitle: String get() {
        return resources.getString(R.string.text_comparison) + ": " + historyTitle
    }

    override val favoritesDictionary: ParametersDictionary? get() {
        // Only a reference key can be saved as a favorite; for any other key this returns null.
        if (guideKey is ReferenceGuideKey) {
            val parametersDictionary = ParametersDictionary()
            parametersDictionary.put("", "Guides")
            parametersDictionary.put("TemplateName", "TextComparison")
            val keyDictionary = ParametersDictionary()
            keyDictionary.put(
                    "ref",
                    (guideKey as ReferenceGuideKey).reference.saveToString()
            )
            // The key is nested: the saved reference string sits under "ref" in a second
            // dictionary, whose string form is stored under "Key".
            parametersDictionary.put("Key", keyDictionary.toString())
            return parametersDictionary
        } else {
            return null
        }
    }

    /**
     * Rebuilds the list for the current key with default link options and navigation arguments; a
     * key that is not a reference does nothing.
     */
    override fun reload() {
        val referenceGuideKey = guideKey as? ReferenceGuideKey
        if (referenceGuideKey != null) {
            reload(
                    resourceId,
                    referenceGuideKey,
                    PaneLinkOptions.LINK_ON_NAVIGATED,
                    createDefaultNavigationArguments()
            )
        }
    }

    override fun reload(resourceId: String?, guideKey: GuideKey?, defaultLinkOptions: PaneLinkOptions, panelNavigationArguments: ReadingPanelNavigationArguments?) {

        if (guideKey == null || guideKey !is ReferenceGuideKey) {
            Log.w("TextComparison3Fragment", "Not navigating GuideKey: " + guideKey)
            return
        }

        // The screen is reset before the readiness check, so if collections are not initialized
        // the working indicator stays and the list stays empty.
        showWorkingIndicator()
        clearErrorMessage()
        hideEmptyStateScreen()
        clearResultsList()

        if (!collectionsClient.isInitialized) {
            Log.w("TextComparison3Fragment", "Collections not yet ready")
            return
        }

        Log.d("TextComparison3Fragment", "reload Reference: " + guideKey.save())
        // Loads always start at LoadDirection.FIRST, which makes updateList scroll back to the
        // top.
        presenter.reloadComparisons(guideKey, LoadDirection.FIRST)

        updateNavigationBox()
    }

    override fun sortResourceIdsByTitle(): Boolean {
        // Resources are sorted by title for any default collection except TOP_BIBLES.
        return collectionsClient.getDefaultCollectionsEntry() != ResourceCollectionInfo.TOP_BIBLES
    }

    override val preferences: SharedPreferences
        get() {
            throw AbstractMethodError()
        }

    override fun updateList(list: List<TextComparison3Item>, loadDirection: LoadDirection) {
        // The working indicator is hidden on every result, including an empty one.
        hideWorkingIndicator()

        // Scroll to the top so that the new first row is visible.
        if (loadDirection == LoadDirection.FIRST) {
            // Scrolling before the adapter gets the new rows stops the old scroll offset carrying
            // over to the new list.
            recyclerView.layoutManager?.scrollToPosition(0)
        }

        adapter.updateList(list, loadDirection)
    }

    override fun errorLoadingComparisons(message: String, showUser: Boolean) {

        if (showUser) {
            showErrorMessage(message)
        }
        // The indicator is hidden whether or not the message is shown, so a silent error still
        // ends the loading state.
        hideWorkingIndicator()
    }

    private fun clearResultsList() {
        // An empty FIRST load clears the adapter through the same path a new result takes.
        adapter.updateList(emptyList<TextComparison3Item>(), LoadDirection.FIRST)
    }

    private fun showErrorMessage(message: String) {
        // An empty message hides the view, which is how clearErrorMessage removes a previous
        // error.
        errorMessageView.visibility = if (message.isNotEmpty()) View.VISIBLE else View.GONE
        errorMessageView.text = message
    }

    private fun clearErrorMessage() {
        showErrorMessage("")
    }

    /**
     * Stays true until the collections client first reports, and onViewStateRestored reads it to
     * skip reloading before that report.
     */
    private var firstCollectionsUpdate: Boolean = true

    private val collectionsListChanged: OnChangedCallback = object : OnChangedCallback {
        override fun onCollectionsUpdated() {
            onCreatePaneOptionsMenu()
            // If the picker is open it is shown again, so it reflects the updated collections.
            if (collectionsClient.isCollectionsPickerShowing) {
                collectionsClient.showCollectionsPicker(requireActivity())
            }
            // Only the first update tells the presenter a collection is selected; after that, only
            // a change of default collection does.
            if (firstCollectionsUpdate) {
                presenter.collectionSelected()
                firstCollectionsUpdate = false
            }
        }

        override fun onDefaultCollectionChanged(defaultInfo: ResourceCollectionInfo) {
            collectionsClient.hideCollectionsPicker()
            presenter.collectionSelected()
        }
    }

    private val onDigitalLibrarySettingChanged: OnDigitalLibrarySettingChanged = OnDigitalLibrarySettingChanged { setting: DigitalLibrarySettings? ->
        if (FONT_SETTING_REQUIRES_RECREATE.contains(setting)) {
            this.adapter = TextComparison3ListAdapter(presenter, this)
            recyclerView.setAdapter(adapter)
            reload()
        }
    }

    companion object {
        private val UNAUTHENTICATED_RESOURCE_IDS : List<String> = listOf(
                "LLS:LEB",
                "LLS:1.0.710",
                "LLS:1.0.171",
                "LLS:1.0.30",
                "LLS:1.0.351",
                "LLS:KJV1900"
        )

        /**
         * Must match the id checked in PaneMenuItemListenerWrapper, or selecting the item falls
         * through to the base listener.
         */
        private const val COLLECTIONS_MENU_ITEM_ID : Int = 300

        /**
         * Held in the companion, so every fragment instance registers its listener on the same
         * settings model.
         */
        val settingsModel: SettingsModel = LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext())

        private val FONT_SETTING_REQUIRES_RECREATE: EnumSet<DigitalLibrarySettings> = EnumSet.of(
                DEFAULT_READING_FONT,
                GREEK_READING_FONT,
                HEBREW_READING_FONT,
                SCALING_FACTOR_2,
                LINE_SPACING_2
        )

        fun newInstance(): TextComparison3Fragment {
            return TextComparison3Fragment()
        }
    }
}
