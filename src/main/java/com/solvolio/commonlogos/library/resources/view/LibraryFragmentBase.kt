/*
 * Runs a library screen that lists resources in a child pane, with a search box, sort popup,
 * facet-filter chips, select mode and download actions. Arguments read in onCreate decide whether
 * it sits under a toolbar or opens as a full-screen dialog or picker. Every filter, sort, facet,
 * network and catalog change ends up in sendRefreshBroadcast, which posts a local
 * "LibraryFragment.NeedsRefresh" intent, either at once or after a cancellable 1.5 second delay;
 * the list fragment is never called directly. A local receiver, registered only between onResume
 * and onPause, answers loader and select-mode broadcasts by updating the progress bar, toolbar,
 * menu and action icons. The toolbar must be supplied through setToolbar before onViewCreated
 * runs.
 */
package com.solvolio.commonlogos.library.resources.view

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager

import com.solvolio.architecture.LogosMessagebar
import com.solvolio.architecture.facetfilter.view.ChipView
import com.solvolio.architecture.popup.PopupMenu
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.IPickerMenuItems
import com.solvolio.commonlogos.InAppPurchasing
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.StoreActivity
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.app.IBackButtonListener
import com.solvolio.commonlogos.app.TextWatcherAdapter
import com.solvolio.commonlogos.audio.ReadAlongResourceManager
import com.solvolio.commonlogos.databinding.FragmentLibraryBinding
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.view.LibraryFacetFilterFragment
import com.solvolio.commonlogos.library.resources.presenter.ILibraryView
import com.solvolio.commonlogos.library.resources.presenter.LibrarySelectionPresenter
import com.solvolio.commonlogos.library.resources.presenter.ResourceDownloadPresenter
import com.solvolio.commonlogos.library.resources.presenter.ResourcePresenter
import com.solvolio.commonlogos.library.resources.presenter.StateSaver
import com.solvolio.commonlogos.library.resources.viewinterface.ILibraryParentFragment
import com.solvolio.commonlogos.reading.ReadingFragmentInterface
import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType
import com.solvolio.commonlogos.readingplan.view.newplan.NewReadingPlanFragment
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility
import com.solvolio.commonlogos.resourcedownload.DownloadDialogFactory
import com.solvolio.commonlogos.search.SearchFeatureArguments
import com.solvolio.digitallibrary.CommonResourceType
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.LibraryCatalogUpdateListener
import com.solvolio.digitallibrary.LibraryCatalogUpdateProgress
import com.solvolio.digitallibrary.LibraryCatalogUpdateState
import com.solvolio.digitallibrary.ResourceInfo
import com.solvolio.digitallibrary.search.SearchType
import com.solvolio.navigation.AppCommand
import com.solvolio.navigation.ReadingPlanAppCommand
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.navigation.SearchAppCommand
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ClearableAutoCompleteTextView
import com.solvolio.utility.android.ContextUtility
import com.solvolio.utility.android.LengthUtility
import com.solvolio.utility.android.MenuItemUtility
import com.solvolio.utility.android.NetworkConnectivityMonitor
import com.solvolio.utility.android.NetworkConnectivityUtility
import com.solvolio.workspace.ReadLaterScreen
import com.solvolio.workspace.model.WorkspaceManager

import java.text.NumberFormat
import java.util.EnumSet
import java.util.Timer
import java.util.TimerTask

/**
 * Acts as the view that the selection, download and resource presenters call back into, and also
 * serves as the back-button and picker-menu host for the activity.
 */
abstract class LibraryFragmentBase :
    DialogFragment(),
    IBackButtonListener,
    IPickerMenuItems,
    ILibraryParentFragment,
    ILibraryView {

    companion object {
        /**
         * Tag for the debug log written in setFilters.
         */
        private val TAG: String = LibraryFragmentBase::class.java.name

        /**
         * Search prefixes offered as autocomplete suggestions in the filter box, wired up through
         * the ArrayAdapter in onCreateView.
         */
        private val SEARCH_FILTERS = arrayOf(
            "local:", "title:", "author:", "subject:", "type:", "abbrev:", "epubdate:",
            "pubdate:", "publisher:", "series:", "lang:", "rating:", "mytag:"
        )

    }

    /**
     * Lets subclasses test for a toolbar before calling getToolbar, because reading the lateinit
     * toolbar before setToolbar throws UninitializedPropertyAccessException.
     */
    protected fun isToolbarInitialized() = ::toolbar.isInitialized


    /**
     * Non-null only from onCreateView until onDestroyView; the binding accessor throws
     * NullPointerException outside that window.
     */
    private var _binding: FragmentLibraryBinding? = null
    private val binding get() = _binding!!

    /**
     * Both flags are read from arguments in onCreate. showAsDialog controls the dialog style,
     * showsDialog, the toolbar and the menu. showAsPicker only has an effect together with
     * showAsDialog, in handleResourceSelected.
     */
    private var showAsDialog = false
    private var showAsPicker = false

    /**
     * Filled in onCreate from type-name strings and passed to the facet filter fragment. Because
     * it is an EnumSet, a repeated type name adds nothing.
     */
    override var requestedResourceTypes: EnumSet<CommonResourceType> = EnumSet.noneOf(CommonResourceType::class.java)

    override var traitText: String = ""
    override var isAudio: Boolean = false

    /**
     * Lazy so that screenName, which is abstract and supplied by the subclass, is first read in
     * onCreateView and not while the base class is being constructed.
     */
    private val stateSaver by lazy {
        StateSaver(screenName)
    }

    /**
     * Captured once in onCreate. Callbacks that arrive from the catalog or the timer use it for
     * runOnUiThread and casts instead of requireActivity, so they do not throw if the fragment has
     * detached.
     */
    private lateinit var initialActivity: Activity
    private lateinit var resourceCount: TextView
    private var inAppPurchasing: InAppPurchasing? = null
    /**
     * Holds the single pending delayed refresh, if there is one. sendRefreshBroadcast cancels it
     * before scheduling a new one, and onPause cancels it too.
     */
    private var broadcastDelayTimer: Timer? = null
    /**
     * Set in onResume and cleared in onPause. onReceive ignores broadcasts while it is null.
     */
    private var receiver: BroadcastReceiver? = null
    private var isStopped = false

    /**
     * Seeded from catalog.isUpdating in onCreateView, then switched by the catalog update
     * listener. While it is true, loader broadcasts leave the progress bar alone and updates
     * touching 10 or more resources do not trigger a refresh.
     */
    private var isLibraryUpdateInProgress = false

    private lateinit var sharedPreferences: SharedPreferences
    private lateinit var facetFilterIcon: ImageView
    private lateinit var libraryFilter: ClearableAutoCompleteTextView
    private lateinit var progressBar: ProgressBar
    private lateinit var selectionPresenter: LibrarySelectionPresenter
    private lateinit var downloadPresenter: ResourceDownloadPresenter
    private lateinit var cancelDownloadsStatusView: CancelDownloadStatusView
    private lateinit var resourcePresenter: ResourcePresenter
    private lateinit var sortImage: ImageView
    private lateinit var chipView: ChipView<FacetTerm>
    private lateinit var sort: LibrarySort
    private lateinit var suggestSearchInBooksManager: SuggestSearchInBooksManager
    private lateinit var toolbar: Toolbar

    /**
     * Key for saving and restoring the search text and filters, and passed on to the facet filter
     * fragment.
     */
    abstract val screenName: String

    /**
     * The offline title is used when the network monitor or the connectivity check reports no
     * connection.
     */
    open fun getScreenTitle(isConnected: Boolean = true): String =
        if (isConnected) getString(R.string.library) else
            getString(R.string.library_offline)

    /**
     * When false, createOptionsMenu adds none of the select, select-all or unselect-all items.
     */
    open val allowSelecting: Boolean = true

    /**
     * When true, the options menu will show the shopping cart icon if in-app
     * purchasing is allowed. When false, the shopping cart will not be displayed.
     */
    abstract val isShowShoppingCart: Boolean

    /**
     * Hint shown in the empty filter box.
     */
    open fun searchHint(): String = getString(R.string.library_search_hint)

    /**
     * Always included in getFilters but never shown as chips or saved by onDestroyView; subclasses
     * override it to impose filters the user cannot remove.
     */
    override val hiddenFilters: List<FacetTerm> = emptyList()

    override val showDownloadButton: Boolean = true

    /**
     * Reads the live filter box, so it is valid only after onCreateView has assigned
     * libraryFilter.
     */
    override fun getFilterText(): String {
        return libraryFilter.text.toString()
    }

    /**
     * When true, onCreateView shows resourcesCountTitle and hides inYourLibrary.
     */
    open val useTrailingTitleFormat: Boolean = false

    /**
     * Delegates to the lateinit sort, so it is only readable after onCreateView; the sort popup
     * reads it each time it opens.
     */
    override val selectedSortColumnIndex
        get() = sort.getSortColumnIndex()



    /**
     * Reads the launch arguments, resolves services and applies the dialog style. The style has to
     * be set here, before the dialog is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            showAsDialog = args.getBoolean("LibraryFragment.ShowAsDialog")
            showAsPicker = args.getBoolean("LibraryFragment.ShowAsPicker")
            val types = args.getStringArrayList("LibraryFragment.ResourceTypes")
            if (types != null) {
                for (type in types) {
                    // Each name is converted with getByTypeName before it is added to the set.
                    requestedResourceTypes.add(CommonResourceType.getByTypeName(type))
                }
            }
            traitText = args.getString("LibraryFragment.TraitText", "")
            isAudio = args.getBoolean("LibraryFragment.Audio", false)
        }
        // The default SharedPreferences loaded next are what LibrarySort reads from in
        // onCreateView.
        initialActivity = requireActivity()
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(initialActivity)
        val applicationContext = ApplicationUtility.getApplicationContext()
        inAppPurchasing = LogosServices.getInAppPurchasingManager(applicationContext)
        suggestSearchInBooksManager = SuggestSearchInBooksManager(requireActivity())

        // With showsDialog false, the fragment adds its view as an ordinary embedded fragment and
        // never calls onCreateDialog.
        if (showAsDialog) {
            setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialog)
        }
        showsDialog = showAsDialog
    }

    /**
     * Builds the views and presenters. It also registers the catalog listener here, which
     * onDestroyView removes again, so the two stay paired for each view lifetime.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentLibraryBinding.inflate(inflater)

        // library initialization
        val catalog = CommonLogosServices.getLibraryCatalog()
        // Read before the listener is added, so an update that is already running counts as in
        // progress even though UPDATE_STARTING was missed.
        isLibraryUpdateInProgress = catalog.isUpdating()
        catalog.addLibraryCatalogUpdateListener(libraryCatalogUpdateListener)

        // sort initialization
        sort = LibrarySort(sharedPreferences, object : SortListener{
            override fun sortChanged() {
                sendRefreshBroadcast(true)
            }
        })
        sortImage = binding.sortImage
        val popupMenu = PopupMenu(sort.getActions(), requireContext())
        // The lambda is evaluated when the popup opens, so it marks whichever column is current at
        // that moment.
        popupMenu.showOnClicked(sortImage) { selectedSortColumnIndex }

        // filter/search bar initialization
        libraryFilter = binding.libraryListFilter
        libraryFilter.setAdapter<ArrayAdapter<String>>(ArrayAdapter(initialActivity, R.layout.autocomplete_dropdown, SEARCH_FILTERS))

        // Update libraryFilter box with the restored search filter value
        libraryFilter.setText(stateSaver.restoredSearchFilter)

        libraryFilter.addTextChangedListener(filterTextChangedListener)
        libraryFilter.setHint(searchHint())
        libraryFilter.clearFocus()
        // The host activity must implement ReadingFragmentInterface, otherwise the cast throws
        // ClassCastException when the box loses focus.
        libraryFilter.onFocusChangeListener =
            View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus) {
                    val readingFragmentInterface = initialActivity as ReadingFragmentInterface
                    readingFragmentInterface.hideSoftKeyboard()
                }
            }
        progressBar = binding.progressBar

        // Removing a chip drops that term from filtersAppliedList and refreshes immediately,
        // scrolling to the top.
        chipView = ChipView(binding.facetFiltersApplied, { term->
            filtersAppliedList.remove(term)
            sendRefreshBroadcast(true, true)
        }, context)

        // FacetFilter initialization
        facetFilterIcon = binding.facetFilter
        // Opens the facet filter fragment with the current text, types, filters and hidden
        // filters, then listens for "LibraryRequestCode". When a result carries filters,
        // setFilters replaces the applied list with them.
        facetFilterIcon.setOnClickListener {
            LibraryFacetFilterFragment.newInstance(
                libraryFilter.text.toString(),
                requestedResourceTypes, isAudio,
                !showAsDialog, screenName, getFilters(), hiddenFilters, "LibraryRequestCode"
            ).show(parentFragmentManager, "FacetFilter")
            setFragmentResultListener("LibraryRequestCode") { _, result ->
                LibraryFacetFilterFragment.getResultingFilters(result)?.let {
                    setFilters(it)
                }
            }
        }
        // Message bar init.
        suggestSearchInBooksManager.setMessagebar(binding.includeMessageBar.messagebar)
        resourceCount = binding.resourceCount
        // Trailing format swaps which of the two count captions is visible.
        if (useTrailingTitleFormat) {
            binding.resourcesCountTitle.visibility = View.VISIBLE
            binding.inYourLibrary.visibility = View.GONE
        }
        // The selection presenter drives the bottom select bar and calls back into this fragment
        // as its ILibraryView.
        selectionPresenter = LibrarySelectionPresenter(
            SelectBottomView(binding.includeSelectBottomBar),
            this
        )
        // The status view and the download presenter refer to each other, so the presenter is
        // attached to the view only after both exist.
        cancelDownloadsStatusView = CancelDownloadStatusView(binding.root)
        downloadPresenter = ResourceDownloadPresenter(cancelDownloadsStatusView, this)
        cancelDownloadsStatusView.setPresenter(downloadPresenter)
        resourcePresenter = ResourcePresenter(this)

        suggestSearchInBooksManager.prepareToShowIfNecessary()
        // From here on, createOptionsMenu may consult selectionPresenter, which has now been
        // assigned.
        initialised = true

        return binding.root
    }

    /**
     * Adds the resource list child only on first creation; after a state restore, the child
     * fragment manager brings back the existing child instead.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState == null) {
            val fragment = createResourceListFragment()
            // Pops the top child back-stack entry, if there is one, before the list is added to
            // master_pane.
            childFragmentManager.popBackStackImmediate()
            childFragmentManager.beginTransaction()
                .add(R.id.master_pane, fragment)
                .commit()
        }

        // Replaces the applied filters with the saved ones, which contain only visible terms, and
        // rebuilds the chips from them.
        filtersAppliedList.clear()
        filtersAppliedList.addAll(stateSaver.restoredFiltersAppliedList.toMutableList())
        chipView.addAllChips(getFilterTermsToShow())

        if (!showAsDialog) {
            // In embedded mode the menu lives on the subclass toolbar, so setToolbar must already
            // have been called.
            createOptionsMenu(toolbar.menu)
        }

        // In dialog mode configureDialogToolbar also uses toolbar, so setToolbar is required in
        // both modes.
        configureDialogToolbar()
        if (showAsDialog) {
            val dialog = dialog
            val window = dialog?.window
            val layoutParams = window?.attributes

            if (layoutParams != null) {
                // The window animation is applied only when the dialog has a window with
                // attributes.
                layoutParams.windowAnimations = R.style.SlideUpDownDialogAnimation
            }

        } else {
            // Only the embedded screen takes part in the host's options menu; in dialog mode the
            // fragment's own toolbar is used instead.
            setHasOptionsMenu(true)
        }
    }

    /**
     * Called only when showsDialog is true, and uses the theme chosen by setStyle in onCreate.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AppCompatDialog(requireActivity(), theme)
        dialog.setTitle(getScreenTitle())
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    /**
     * Shows the dialog toolbar only in dialog mode, giving it a tinted close icon that dismisses
     * the fragment and a title that reflects the current connection.
     */
    private fun configureDialogToolbar() {
        binding.dialogToolbar.visibility =
            if (showAsDialog) View.VISIBLE else View.GONE
        if (showAsDialog) {
            toolbar.run {
                var navigationIcon: Drawable? =
                    ResourcesCompat.getDrawable(this@LibraryFragmentBase.resources, R.drawable.ic_menu_x_24_blue, null)
                navigationIcon?.colorFilter =
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        ContextUtility.obtainStyledColorAttribute(
                            activity,
                            R.attr.toolbarIconColor
                        ), BlendModeCompat.SRC_ATOP
                    )
                setNavigationIcon(navigationIcon)
                setNavigationOnClickListener { this@LibraryFragmentBase.dismiss() }
                refreshTitle(NetworkConnectivityUtility.isConnected(activity))
            }
        }
    }

    /**
     * Stretches the dialog window to full screen; when embedded, dialog is null and the call does
     * nothing.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        isStopped = false
        if (arguments != null) {
            // Sends a page view only when the arguments include a "TrackerPage" value.
            requireArguments().getString("TrackerPage")?.let { TrackerUtility.sendView(it) }
        }
    }

    /**
     * Starts everything that onPause stops: the network monitor, the broadcast receiver and the
     * recent-sort callback. It also rebuilds the title, the menu and the progress bar, since
     * events may have been missed while paused.
     */
    override fun onResume() {
        super.onResume()
        networkMonitor.startMonitoring(onNetworkConnectionChanged)
        refreshTitle(NetworkConnectivityUtility.isConnected(activity))
        if (!showAsDialog) {
            createOptionsMenu(toolbar.menu)
        }

        val intentFilter = IntentFilter().apply {
            addAction("LibraryLoader.LOADING_START")
            addAction("LibraryLoader.LOADING_STOP")
            addAction("LibrarySelectionPresenter.SELECT_STATE_CHANGED")
        }
        receiver = createBroadcastReceiver()
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(
            receiver!!,
            intentFilter
        )

        val libraryCatalog = CommonLogosServices.getLibraryCatalog()
        libraryCatalog.setRefreshRecentSortCallback(refreshRecentSortCallback)

        // Show the progress bar if the catalog is updating in the background.
        val progress = libraryCatalog.updateProgress
        // Chooses the progress bar state from the catalog. If progress is non-null and non-zero,
        // the bar is determinate; for example 0.25 becomes 0.25 * 10000 = 2500. If progress is
        // exactly 0.0, the bar is indeterminate. If there is no progress object, the bar is
        // hidden.
        when {
            progress != null -> {
                if (progress.percentUpdated != 0.0) {
                    updateProgressBar(
                        true, true,
                        (progress.percentUpdated * 10000).toInt()
                    )
                } else {
                    updateProgressBar(
                        false, true,
                        -1
                    )
                }
            }
            else -> updateProgressBar(false, false, -1)
        }
    }

    /**
     * Mirrors onResume. It also cancels any pending delayed refresh, so no broadcast fires after
     * the screen is paused.
     */
    override fun onPause() {
        super.onPause()
        suggestSearchInBooksManager.closeDialog()
        cancelBroadcastDelayTimer()
        // Unregisters the receiver and then nulls it, so any delivery already queued is dropped by
        // the null check in onReceive.
        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(
            receiver!!
        )
        receiver = null
        networkMonitor.stopMonitoring()
        CommonLogosServices.getLibraryCatalog().setRefreshRecentSortCallback(null)
        (initialActivity as ReadingFragmentInterface).hideSoftKeyboard()
    }

    /**
     * Marks the fragment stopped and records the exit event.
     */
    override fun onStop() {
        super.onStop()
        isStopped = true
        TrackerUtility.sendEvent("Library", "Done to Exit")
    }

    /**
     * Saves only the visible filter terms together with the search text; hidden filters are
     * supplied again by the subclass. Everything the view owns is released before the binding is
     * cleared.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        CommonLogosServices.getLibraryCatalog()
            .removeLibraryCatalogUpdateListener(libraryCatalogUpdateListener)
        downloadPresenter.run {
            stopShowingStatus()
            cancelJobs()
        }
        libraryFilter.removeTextChangedListener(filterTextChangedListener)
        stateSaver.saveState(getFilterTermsToShow().toList(), getFilterText())
        _binding = null
    }

    /**
     * Consumes the back press only when the child fragment manager had an entry to pop; otherwise
     * the host handles it.
     */
    override fun onBackPressed(): Boolean {
        return activity != null && childFragmentManager.popBackStackImmediate()
    }

    override fun onBackLongPressed(): Boolean {
        return false
    }

    /**
     * Presenters call this to rebuild the toolbar menu after their state changes.
     */
    override fun updateToolbarMenu() {
        createOptionsMenu(toolbar.menu)
    }

    /**
     * Rebuilds the menu from scratch, using item ids 100 to 103 that optionsItemSelected matches
     * on. Until onCreateView finishes, only the plain select item can be shown, because
     * selectionPresenter is not yet assigned. In select mode, select-all takes precedence over
     * unselect-all, and if neither is enabled no selection item is added.
     */
    override fun createOptionsMenu(menu: Menu) {
        menu.clear()

        if (allowSelecting) {
            if (initialised) {
                if (selectionPresenter.isSelectMode()) {
                    if (selectionPresenter.isSelectAllEnabled()) {
                        menu.add(0, 102, 102, R.string.library_select_all)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    } else if (selectionPresenter.isUnselectAllEnabled()) {
                        menu.add(0, 103, 103, R.string.library_unselect_all)
                            .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    }
                } else {
                    menu.add(0, 101, 101, R.string.select_mode)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                }
            } else {
                menu.add(0, 101, 101, R.string.select_mode)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
        }

        // The store item appears only when the subclass asks for the cart and in-app purchasing
        // allows it.
        if (isShowShoppingCart &&
            inAppPurchasing!!.allowInAppPurchasing()
        ) {
           val item: MenuItem = menu.add(0, 100, 100, R.string.store)
           item.icon = MenuItemUtility.getMenuDrawable(
               requireActivity(),
               R.drawable.ic_menu_store
           )
           val color = ContextUtility.obtainStyledColorAttribute(
               requireContext(),
               R.attr.toolbarIconColor
           )
           item.icon.colorFilter =
               BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                   color,
                   BlendModeCompat.MODULATE
               )
           item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
       }
    }

    /**
     * Store clicks are consumed here and return true. Select-mode actions run their presenter call
     * and then still return the result of super.onOptionsItemSelected.
     */
    override fun optionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            100 -> {
                TrackerUtility.sendEvent("Library", "Open Store")
                openStore()
                return true
            }
            101 -> selectionPresenter.setSelectMode(true)
            102 -> selectionPresenter.selectAll()
            103 -> selectionPresenter.unselectAll()
        }
        return super.onOptionsItemSelected(item)
    }

    open fun openStore(): Boolean {
        return StoreActivity.startStoreActivityHome(initialActivity, "library")
    }

    /**
     * In select mode, the title is cleared and a close icon ends select mode. Otherwise the screen
     * title and a back arrow return through ScreenNavigator.
     */
    open fun showSelectionToolbar(showSelectionNav: Boolean) {

        val color = ContextUtility.obtainStyledColorAttribute(requireContext(), R.attr.toolbarIconColor)

        if (showSelectionNav) {
            toolbar.run {
                title = null
                var navigationIcon: Drawable? =
                    ResourcesCompat.getDrawable(this@LibraryFragmentBase.resources, R.drawable.ic_menu_x_24_blue, null)
                navigationIcon?.colorFilter =
                    BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                        color,
                        BlendModeCompat.SRC_ATOP
                    )
                setNavigationIcon(navigationIcon)
                setNavigationOnClickListener {
                    selectionPresenter.setSelectMode(false)
                }
            }
        } else {
            toolbar.run {
                title = getScreenTitle()
                setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
                setNavigationOnClickListener {
                    ScreenNavigator.get(this@LibraryFragmentBase.context)!!.goBack()
                }
            }
        }
        // Both branches set an icon, so the non-null assertion holds. This MODULATE tint is
        // applied last, so it replaces the SRC_ATOP filter set on the select-mode icon.
        val navigationIcon = toolbar.navigationIcon!!
        navigationIcon.colorFilter =
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                color,
                BlendModeCompat.MODULATE
            )
    }

    override fun requestKebabMenu(resourceIds: List<String>) {
        downloadPresenter.onRequestKebabMenu(resourceIds)
    }

    open fun startReadingPlan(resourceId: String) {
        showNewReadingPlanDialog(resourceId)
    }

    /**
     * Formats the count with the default locale's grouping, so 12345 shows as "12,345" in an
     * English locale.
     */
    override fun updateResourceCount(resourceCount: Int) {
        this.resourceCount.text = NumberFormat.getNumberInstance().format(resourceCount)
    }

    /**
     * Replaces the applied list with a mutable copy of the given list, redraws the chips from the
     * visible terms, and refreshes immediately with a scroll to the top.
     */
    fun setFilters(filtersAppliedList: List<FacetTerm>) {
        Log.d(
            TAG, "Library Update facets called with " + filtersAppliedList.size
                    + " facets."
        )
        this.filtersAppliedList = filtersAppliedList.toMutableList()
        chipView.addAllChips(getFilterTermsToShow())
        sendRefreshBroadcast(true, true)
    }



    /**
     * In picker dialog mode with a "RequestCode" argument, it returns the id as a fragment result,
     * dismisses and skips navigation; without that code it dismisses and still navigates. For an
     * audio resource while worksheets exist, it goes back twice and skips navigation. In all other
     * cases it finishes by going back with a Logos4 app command for the resource.
     */
    override fun handleResourceSelected(resourceId: String, playAudio: Boolean) {
        var shouldCallGoBack = true
        if (showAsPicker && showAsDialog) {
            dialog?.let {
                val requestCode = requireArguments().getString("RequestCode")
                if (requestCode != null) {
                    val bundle = Bundle().apply {
                        putString("Result", resourceId)
                    }
                    setFragmentResult(requestCode, bundle)
                    shouldCallGoBack = false
                }
                dismiss()
            }
        }

        // playAudio takes precedence over the audio-resource check: the id is queued for
        // read-along playback and then normal navigation follows.
        if (playAudio) {
            ReadAlongResourceManager.getInstance()
                .setPendingPlaySurfaceResourceId(resourceId)
            TrackerUtility.sendEvent("Library", "Open ReadAlong Resource", "resourceId", resourceId)
        } else if (IResourceInfoUtility.isAudioResource(resourceId)) {
            resourcePresenter.onAudioResourceSelected(resourceId)
            if (WorkspaceManager.currentWorkspace.worksheets.isNotEmpty()) {
                ScreenNavigator.get(context)?.goBack()
                ScreenNavigator.get(context)?.goBack()
                shouldCallGoBack = false
            }
        } else {
            TrackerUtility.sendEvent("Library", "Open Resource", "resourceId", resourceId)
        }

        if (shouldCallGoBack) {
            val appCommandString =
                ResourcePanelUtility.createLogos4AppCommand(resourceId, null, null).toString()
            ScreenNavigator.get(context)!!.goBackWithResult(appCommandString)
        }
    }

    /**
     * Applied terms come before hidden ones, and distinctBy keeps the first term for each label.
     * For example, applied terms labelled A and B with hidden terms labelled B and C give A, the
     * applied B, and C.
     */
    override fun getFilters(): List<FacetTerm> {
        // Applied and hidden filters, keeping only the first term for each label
        val terms = (filtersAppliedList.toMutableList() + hiddenFilters.toMutableList()).distinctBy { it.label }
        return terms.toMutableList()
    }

    override fun getSelectionPresenter(): LibrarySelectionPresenter {
        return selectionPresenter
    }


    override fun getDownloadPresenter(): ResourceDownloadPresenter {
        return downloadPresenter
    }

    override fun getResourcePresenter(): ResourcePresenter {
        return resourcePresenter
    }

    /**
     * Posts to the UI thread so presenters can call it from any thread. Tapping the message opens
     * ReadLaterScreen outside the history; on a result it goes back twice and updates the open
     * worksheet section with the returned string.
     */
    override fun showAddedToReadLaterMessage(text: CharSequence) {
        activity?.runOnUiThread {
            val messagebar: LogosMessagebar = LogosMessagebar.makeToast(requireContext(), text)
            messagebar.setOnClickListener {
                messagebar.hide()
                val navigator = ScreenNavigator.get(messagebar.context)
                if (navigator != null) {
                    navigator.buildNavigation(ReadLaterScreen())
                        .excludeFromHistory()
                        .forResult { result ->
                            navigator.goBack()
                            navigator.goBack()
                            WorkspaceManager.updateOpenWorksheetSection(result as String)
                        }
                        .go()
                }
            }
            messagebar.show()
        }
    }

    /**
     * A null builder from the factory means no warning is needed, so the download starts straight
     * away; otherwise it starts from the dialog's click listener.
     */
    override fun showDownloadDialog(
        resourceId: String, hasBaggage: Boolean,
        baggageSizeBytes: Long,
    ) {
        val builder = DownloadDialogFactory.getDownloadWarningDialogBuilder(
            requireContext(), resourceId,
            { _, _ ->
                downloadPresenter.startDownload(listOf(resourceId))
            }, hasBaggage, baggageSizeBytes
        )
        if (builder != null) {
            builder.create().show()
        } else {
            downloadPresenter.startDownload(listOf(resourceId))
        }
    }

    /**
     * Same flow as the single-resource overload, applied to the whole list of ids.
     */
    override fun showDownloadDialog(
        resourceIds: List<String>, hasBaggage: Boolean,
        baggageSizeBytes: Long,
    ) {
        val builder: AlertDialog.Builder? = DownloadDialogFactory.getDownloadWarningDialogBuilder(
            requireContext(), resourceIds,
            { _, _ ->
                downloadPresenter.startDownload(resourceIds)
            }, hasBaggage, baggageSizeBytes
        )
        if (builder != null) {
            builder.create().show()
        } else {
            downloadPresenter.startDownload(resourceIds)
        }
    }

    /**
     * Exactly one entry in the downloadable map opens the single-resource menu; any other size,
     * including zero, opens the multi-resource menu. Ids missing from either map are treated as
     * false.
     */
    override fun showKebabMenu(
        isDownloadableMap: Map<String, Boolean>,
        isRemovableMap: Map<String, Boolean>,
    ) {
        if (isDownloadableMap.size == 1) {
            val resourceId = isDownloadableMap.keys.toList()[0]
            val isDownloadable = isDownloadableMap[resourceId] ?: false
            val isRemovable = isRemovableMap[resourceId] ?: false
            ResourceKebabMenu(
                requireContext(),
                resourceId,
                isDownloadable,
                isRemovable,
                selectionPresenter,
                this
            ).show()
        } else {
            ResourcesKebabMenu(
                requireContext(),
                isDownloadableMap,
                isRemovableMap,
                selectionPresenter,
                downloadPresenter
            ).show()
        }
    }

    /**
     * No custom button action by default; subclasses that show the button override this.
     */
    override fun customButtonClicked(resourceInfo: ResourceInfo) {
        //Do nothing.
    }

    /**
     * Default hides the custom button for every resource.
     */
    override fun shouldShowCustomButton(resourceInfo: ResourceInfo): Boolean {
        return false
    }

    /**
     * Lets subclasses turn on the search-in-books suggestion that the filter watcher and
     * loader-stop handler feed.
     */
    protected fun enableSuggestSearchInBooks() {
        suggestSearchInBooksManager.enableSuggestion()
    }

    /**
     * Factory for the child list placed in master_pane on first creation.
     */
    private fun createResourceListFragment(): Fragment {
        return LibraryResourceListFragment.newInstance()
    }


    /**
     * Interface entry point that forwards the resource id to the private overload.
     */
    override fun showNewReadingPlanDialog(info: IResourceInfo) {
        val resourceId = info.resourceId
        showNewReadingPlanDialog(resourceId)
    }

    /**
     * Shows the new reading plan dialog and listens for the created plan.
     * @param resourceId the id of the resource selected.
     */
    private fun showNewReadingPlanDialog(resourceId: String) {
        // The result listener is registered only when showOrWarn reports that the plan fragment
        // was shown.
        val newReadingPlanFragment = NewReadingPlanFragment.newInstance(
            "LibraryRequestCode", "Library",
            resourceId
        )
        if (newReadingPlanFragment.showOrWarn(parentFragmentManager, "NewReadingPlanCreator")) {
            newReadingPlanFragment.setFragmentResultListener(
                "LibraryRequestCode"
            ) { _, result: Bundle ->
                val newReadingPlanResult = NewReadingPlanFragment.getResult(
                    result
                )
                newReadingPlanResult?.run {
                    // Uses the resource id carried in the result, not the parameter, then hands
                    // the created plan to readingPlanCreated.
                    readingPlanCreated(readingPlanId, readingPlanTitle, this.resourceId)
                }
            }
        }
    }

    /**
     * Bible resources get a Bible search and all others a basic search; the command is saved and
     * added as a new worksheet.
     */
    override fun createSearchWorksheetSection(info: IResourceInfo) {
        val searchType = if (IResourceInfoUtility.isBible(info)) SearchType.BIBLE else SearchType.BASIC
        val args = SearchFeatureArguments(info.resourceId, null, searchType, true)
        val searchCommand: AppCommand = SearchAppCommand(args)
        WorkspaceManager.addWorksheet(searchCommand.save().toString())
    }

    /**
     * Default behaviour closes this screen and then opens the created plan's document; subclasses
     * may override it.
     */
    protected open fun readingPlanCreated(
        readingPlanId: String, readingPlanTitle: String,
        resourceId: String,
    ) {
        ScreenNavigator.get(context)!!.goBack()
        val command: AppCommand =
            ReadingPlanAppCommand(ReadingPlanScreenType.READING_PLAN_DOCUMENT.name, readingPlanId, readingPlanTitle)
        command.execute()
    }



    /*
     * Facet filters applied by the user.
     */
    private var filtersAppliedList: MutableList<FacetTerm> = mutableListOf()

    /*
     * Applied filters whose labels are not among the hidden filters.
     */
    private fun getFilterTermsToShow(): MutableList<FacetTerm> {
        // Returns a new list each time. For example, applied terms labelled A and B with a hidden
        // term labelled B give only A.
        return mutableListOf<FacetTerm>().apply {
            addAll(filtersAppliedList.filter { term ->
                hiddenFilters.none { hidden -> hidden.label == term.label }
            })
        }
    }

    /**
     * Requires the toolbar to be set; it is called from onResume, the network listener and
     * configureDialogToolbar.
     */
    private fun refreshTitle(isConnected: Boolean) {
        toolbar.title = getScreenTitle(isConnected)
    }

    /**
     * Locks the search box, sort button, facet button and chips while select mode is active, and
     * unlocks them when it ends.
     */
    private fun disableActionIconsIfSelectMode(disable: Boolean) {
        libraryFilter.isEnabled = !disable
        sortImage.isEnabled = !disable
        facetFilterIcon.isEnabled = !disable
        chipView.setEnabled(!disable)
    }

    /**
     * Refreshes only on a real change of connectivity, but always updates the title, so the online
     * and offline titles stay current.
     */
    private val onNetworkConnectionChanged = NetworkConnectivityMonitor.OnNetworkConnectivityChangedListener { wasConnected, isConnected, _, _ ->
        if (isConnected != wasConnected) {
            sendRefreshBroadcast(true)
        }
        refreshTitle(isConnected)
    }

    /**
     * Each keystroke schedules a delayed refresh and cancels the previous one, so the list
     * refreshes 1.5 seconds after the last keystroke. The search event fires whenever the text
     * length becomes 1, including when it is deleted down to one character.
     */
    private val filterTextChangedListener =
        TextWatcherAdapter { text->
            sendRefreshBroadcast(true, false)
            suggestSearchInBooksManager.userTyped(text)
            if (text.length == 1) { // track only when the first character is typed
                TrackerUtility.sendEvent("Library", "Search")
            }
        }

    /*
     * Sends the refresh broadcast now, or after a 1.5 second delay that any
     * newer request cancels.
     */
    private fun sendRefreshBroadcast(shouldScrollToTop: Boolean, sendImmediately: Boolean = true) {
        // Cancelling first keeps at most one pending refresh. A delayed send runs on the Timer's
        // own thread, and LocalBroadcastManager then delivers it on the main thread.
        cancelBroadcastDelayTimer()
        if (sendImmediately) {
            doSendRefreshBroadcast(shouldScrollToTop)
        } else {
            broadcastDelayTimer = Timer().also {
                it.schedule(object : TimerTask() {
                    override fun run() {
                        doSendRefreshBroadcast(shouldScrollToTop)
                    }
                }, 1500)
            }
        }
    }

    /**
     * Uses the application context, so a delayed send still works if the fragment has detached in
     * the meantime.
     */
    private fun doSendRefreshBroadcast(shouldScrollToTop: Boolean) {
        val intent = Intent("LibraryFragment.NeedsRefresh").apply {
            putExtra("LibraryFragment.ShouldScrollToTop", shouldScrollToTop)
        }
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext())
            .sendBroadcast(intent)
    }

    private fun cancelBroadcastDelayTimer() {
        broadcastDelayTimer?.cancel()
        broadcastDelayTimer = null
    }

    /**
     * Only receivers registered with the same LocalBroadcastManager see these actions;
     * registration happens in onResume.
     */
    private fun createBroadcastReceiver(): BroadcastReceiver {
        return object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Drops deliveries that arrive after onPause has cleared the receiver.
                receiver ?: return

                when (intent.action) {
                    "LibraryLoader.LOADING_START" -> {
                        // During a catalog update, the update listener owns the progress bar, so
                        // loader starts do not override its determinate display.
                        progressBar.post {
                            if (!isLibraryUpdateInProgress) {
                                updateProgressBar(false, true, -1)
                            }
                        }
                    }
                    "LibraryLoader.LOADING_STOP" -> {
                        // When loading stops, the bar is hidden unless a catalog update is still
                        // running, and the in-books suggestion is offered if the box has focus and
                        // non-empty text.
                        progressBar.post {
                            val selectionText = libraryFilter
                            // Only hide the progress bar if there is no library update in progress.
                            if (!isLibraryUpdateInProgress) {
                                updateProgressBar(false, false, -1)
                            }
                            if (selectionText.hasFocus() && (getFilterText().length > 0))
                                suggestSearchInBooksManager.showIfNecessary()
                        }
                    }
                    "LibrarySelectionPresenter.SELECT_STATE_CHANGED" -> {
                        // The select-mode flag defaults to false when the extra is missing, which
                        // restores the normal toolbar and re-enables the icons.
                        val isSelect = intent.getBooleanExtra(
                            "LibrarySelectionPresenter.extra.SELECT_MODE", false
                        )
                        showSelectionToolbar(isSelect)
                        createOptionsMenu(toolbar.menu)
                        disableActionIconsIfSelectMode(isSelect)
                    }
                }
            }
        }
    }

    /**
     * The catalog may invoke this off the UI thread, so it hops to the activity's thread. It only
     * refreshes, without scrolling, when the sort column is Recent.
     */
    private val refreshRecentSortCallback = Runnable {
        initialActivity.runOnUiThread {
            // If the current sort is by Recent, refresh it so that resources
            // the user has recently read move to the beginning of the list.
            if (sort.getSortColumn() == SORT_COLUMN.recent) {
                sendRefreshBroadcast(false, false)
            }
        }
    }

    /**
     * Registered in onCreateView and removed in onDestroyView, so it only fires while a view
     * exists.
     */
    private val libraryCatalogUpdateListener: LibraryCatalogUpdateListener = object : LibraryCatalogUpdateListener {
            override fun onResourceInfoUpdated(resourceIds: List<String>) {
                // Refresh unless a library update is in progress and it touched
                // 10 or more resources.
                val fewUpdatedResources = 10
                // For example, during an update a change of 9 resources refreshes and a change of
                // 10 does not; with no update running, any count refreshes.
                if (!isLibraryUpdateInProgress || resourceIds.size < fewUpdatedResources) {
                    sendRefreshBroadcast(false, false)
                }
            }

            override fun onLibraryCatalogUpdated(
                kind: LibraryCatalogUpdateState,
                progress: LibraryCatalogUpdateProgress,
            ) {
                // Runs on the UI thread because it touches the progress bar, Toast and flag from
                // catalog callbacks.
                initialActivity.runOnUiThread(Runnable {
                    when (kind) {
                        LibraryCatalogUpdateState.UPDATE_STARTING -> {
                            isLibraryUpdateInProgress = true
                            // Starting shows an indeterminate bar with its progress reset to 0.
                            updateProgressBar(false, true, 0)
                        }
                        LibraryCatalogUpdateState.UPDATE_PROGRESSING -> {
                            // Progress is scaled the same way as in onResume; for example 0.5
                            // becomes 5000.
                            updateProgressBar(
                                true, true,
                                (progress.percentUpdated * 10000).toInt()
                            )
                        }
                        LibraryCatalogUpdateState.UPDATE_SUCCEEDED -> {
                            // The bar is hidden before the flag is cleared. The toast and refresh
                            // happen only when at least one resource actually changed.
                            updateProgressBar(false, false, -1)
                            isLibraryUpdateInProgress = false
                            // Refresh the global Library list of items after it has been updated, and
                            // display a toast to indicate that the Library has been updated with the
                            // latest changes.
                            if (progress.updatedResources > 0) {
                                Toast.makeText(
                                    initialActivity,
                                    R.string.library_updated,
                                    Toast.LENGTH_SHORT
                                ).show()
                                sendRefreshBroadcast(false)
                            }
                        }
                        LibraryCatalogUpdateState.UPDATE_CANCELLED, LibraryCatalogUpdateState.UPDATE_FAILED -> {
                            // Cancelled and failed updates hide the bar the same way, and refresh
                            // only if some resources were already updated.
                            updateProgressBar(false, false, -1)
                            isLibraryUpdateInProgress = false
                            // If any resources were updated before being cancelled or
                            // failing, then refresh the global Library list to show
                            // changes to the updated resources.
                            if (progress.updatedResources > 0) {
                                sendRefreshBroadcast(false)
                            }
                        }
                        else -> throw IllegalArgumentException(kind.toString())
                    }
                })
            }
        }


    /**
     * Determinate mode when showProgressBar is true. Indeterminate mode when only the second flag
     * is true. INVISIBLE, which keeps its layout space, when both are false. A customProgress of
     * -1 leaves the current value untouched.
     */
    private fun updateProgressBar(
        showProgressBar: Boolean, showProgressBarIndeterminate: Boolean,
        customProgress: Int,
    ) {
        progressBar.visibility = if ((showProgressBar || showProgressBarIndeterminate)) View.VISIBLE else View.INVISIBLE
        progressBar.isIndeterminate = !showProgressBar
        if (customProgress > -1) {
            progressBar.progress = customProgress
        }
    }

    /**
     * Lets subclasses tell whether the user has applied any facet filters, hidden ones aside.
     */
    protected fun isUserFilters():Boolean = filtersAppliedList.isNotEmpty()
    /**
     * Started in onResume with onNetworkConnectionChanged and stopped in onPause.
     */
    private val networkMonitor = NetworkConnectivityMonitor(
        ApplicationUtility.getApplicationContext()
    )
    // This is set to true once onCreateView() for this fragment has finished.
    private var initialised: Boolean = false
    /**
     * Must be called before onViewCreated. It also replaces the toolbar's right padding with 17dp
     * converted to pixels.
     */
    protected fun setToolbar(toolbar: Toolbar) {
        this.toolbar = toolbar
        this.toolbar.setPadding(
            toolbar.paddingLeft,
            toolbar.paddingTop,
            LengthUtility.scaleDipToPx(17),
            toolbar.paddingBottom
        )
    }
    /**
     * Throws if setToolbar has not been called yet; isToolbarInitialized checks that first.
     */
    protected fun getToolbar() = toolbar

}
