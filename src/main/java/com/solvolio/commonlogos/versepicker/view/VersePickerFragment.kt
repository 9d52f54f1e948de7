/*
 * Shows a tabbed picker whose tabs are chosen from four kinds: verse, contents, recent and
 * favorites. `newInstance` packs the options into arguments, and `onViewCreated` reads them back
 * to build the tab list. An inner `FragmentPagerAdapter` turns each tab into a child fragment,
 * created once and cached, and shows it in a `ViewPager` linked to the `TabLayout`. The type of
 * the selected tab is saved to default shared preferences on each page change and restored when
 * the picker opens again. The toolbar up button and the back button both go through `upHandler`.
 */
package com.solvolio.commonlogos.versepicker.view

import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.common.base.Preconditions
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.IBackButtonListener
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.CrashUtility
import com.solvolio.workspace.WorkspaceAnimationFragment

class VersePickerFragment : WorkspaceAnimationFragment() {
    private lateinit var toolbar: Toolbar
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var pagerAdapter: VersePickerPagerAdapter
    /**
     * Built from the application context at construction, so it can be used before the fragment is
     * attached.
     */
    private val preferences = PreferenceManager.getDefaultSharedPreferences(ApplicationUtility.getApplicationContext())

    private var showTableOfContents: Boolean = false
    private var sectionId: String? = null
    private var referenceFilter: String? = null
    private var hasBibleMilestones: Boolean = false

    //This is a list of the currently viewable tabs
    private val versePickerTabs  = mutableListOf<VersePickerTab>()

    /**
     * The order of entries in `versePickerTabs` is the pager order, and the title is the label
     * shown on the tab strip.
     */
    private inner class VersePickerTab(val type: VersePickerTabType, val title: String)

    private enum class VersePickerTabType {
        VERSE,
        CONTENTS,
        RECENT,
        FAVORITES
    }

    /**
     * Empty ids and a null or empty filter are left out of the bundle, so `onViewCreated` reads
     * them as null. For example, a `resourceId` of "" gives a null resource id there, which makes
     * `hasBibleMilestones` default to true.
     */
    fun newInstance(showTableOfContents: Boolean, resourceId: String, sectionId: String, referenceFilter: String?): VersePickerFragment {
        val fragment = VersePickerFragment()

        val args = Bundle()
        args.putBoolean(EXTRA_SHOW_TABLE_OF_CONTENTS, showTableOfContents)
        if (resourceId.isNotEmpty()) {
            args.putString(EXTRA_RESOURCE_ID, resourceId)
        }
        if (sectionId.isNotEmpty()) {
            args.putString("SectionId", sectionId)
        }
        if (!referenceFilter.isNullOrEmpty()) {
            args.putString(EXTRA_RESOURCE_FILTER, referenceFilter)
        }

        fragment.arguments = args

        return fragment
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        CrashUtility.logMessage(Log.DEBUG, TAG, "versepickerfragment_oncreateview")
        super.onCreate(savedInstanceState)

        val rootView = inflater.inflate(R.layout.fragment_verse_picker, container, false)

        toolbar = rootView.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener {
            upHandler()
        }
        toolbar.title = ""

        tabLayout = rootView.findViewById(R.id.workspaceTabLayout)
        tabLayout.visibility = View.VISIBLE

        viewPager = rootView.findViewById(R.id.view_pager)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showTableOfContents = requireArguments().getBoolean(EXTRA_SHOW_TABLE_OF_CONTENTS, false)
        val resourceId = requireArguments().getString(EXTRA_RESOURCE_ID, null)
        sectionId = requireArguments().getString("SectionId", null)
        // With no resource id, the resource is assumed to have milestones, so the first tab is
        // VERSE unless the resource is audio.
        hasBibleMilestones = resourceId?.let { CommonLogosServices.getLibraryCatalog().hasBibleMilestones(it) } ?: true
        val isAudioResource = resourceId != null && IResourceInfoUtility.isAudioResource(resourceId)
        referenceFilter = requireArguments().getString(EXTRA_RESOURCE_FILTER, null)

        // This throws `IllegalStateException` when the resource lacks milestones and contents were
        // not requested, because the picker would otherwise have no usable first tab.
        Preconditions.checkState(hasBibleMilestones || showTableOfContents)

        // `onViewCreated` runs again each time the view is recreated, and the list survives in the
        // fragment, so it is cleared first to avoid duplicate tabs.
        versePickerTabs.clear()
        // The first tab is CONTENTS for audio resources or resources without milestones, and VERSE
        // otherwise.
        if (isAudioResource || !hasBibleMilestones) {
            versePickerTabs.add(VersePickerTab(VersePickerTabType.CONTENTS,
                    resources.getString(R.string.contents)))
        } else {
            versePickerTabs.add(VersePickerTab(VersePickerTabType.VERSE,
                    resources.getString(R.string.verse)))
        }

        // This prevents a second CONTENTS tab. For example, an audio resource with
        // `showTableOfContents` true still gets only one.
        if (showTableOfContents && !versePickerTabs.any { it.type == VersePickerTabType.CONTENTS }) {
            versePickerTabs.add(VersePickerTab(VersePickerTabType.CONTENTS,
                    resources.getString(R.string.contents)))
        }

        // Audio resources end up with a single CONTENTS tab. A non-audio resource with milestones,
        // contents requested, and both ids present gets VERSE, CONTENTS, RECENT and FAVORITES, in
        // that order.
        if (!isAudioResource) {
            versePickerTabs.add(VersePickerTab(VersePickerTabType.RECENT,
                    resources.getString(R.string.recent)))
        }

        // FAVORITES needs a section id and a resource id, both of which getFavoritesFragment
        // passes on.
        if (!isAudioResource && sectionId != null && resourceId != null) {
            versePickerTabs.add(VersePickerTab(VersePickerTabType.FAVORITES,
                    resources.getString(R.string.favorites_feature_title)))
        }

        // The adapter keeps the same list instance, so the list must not change after this point.
        pagerAdapter = VersePickerPagerAdapter(childFragmentManager, versePickerTabs, resourceId)

        // The default is VERSE. `valueOf` throws if the stored name matches no enum constant. If
        // the saved type has no tab here, the index is -1 and the pager stays on the first page.
        val lastTabString = preferences.getString("LAST_VIEWED_VERSE_PICKER_TAB_KEY", VersePickerTabType.VERSE.name)!!
        val lastTab = VersePickerTabType.valueOf(lastTabString)
        val index = versePickerTabs.indexOfFirst { it.type == lastTab }

        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // `commit` writes synchronously on the calling thread. The position indexes
                // `versePickerTabs` directly because the adapter uses the same list.
                preferences.edit().putString("LAST_VIEWED_VERSE_PICKER_TAB_KEY", versePickerTabs[position].type.name).commit()
            }
        })
        // `setupWithViewPager` builds the tabs from `getPageTitle`, so the adapter must be set
        // first. Selecting the restored tab then moves the pager, which fires `onPageSelected`.
        tabLayout.setupWithViewPager(viewPager)
        if (index != -1) {
            tabLayout.getTabAt(index)!!.select()
        }

        // Handles back button
        BackButtonLifecycleObserver(activity) { upHandler() }.also { lifecycle.addObserver(it) }
    }

    private fun upHandler() {
        // instantiateItem returns the fragment the pager already holds for the current page,
        // creating it only when none exists.
        val frag = pagerAdapter.instantiateItem(viewPager, viewPager.currentItem)
        // The child fragment gets the first chance to consume the event. Navigation goes back only
        // when the child is not an `IBackButtonListener` or returns false.
        if ((frag !is IBackButtonListener || !frag.onBackPressed())) {
            ScreenNavigator.get(context)?.goBack()
        }
    }

    /**
     * With `BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT`, only the visible page reaches RESUMED, and the
     * other pages stop at STARTED.
     */
    private inner class VersePickerPagerAdapter(fm: FragmentManager, val pickerTabs: List<VersePickerTab>, val resourceId: String?) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * One cached fragment per tab type, so every call for a type returns the same instance.
         */
        private var vmFragment: VerseMapFragment? = null
        private var tocFragment: TableOfContentsFragment? = null
        private var spFragment: SavedPositionsReferenceFragment? = null
        private var favFragment: ResourceFavoritesFragment? = null

        /**
         * `FragmentPagerAdapter` calls this only when the child fragment manager holds no fragment
         * for the position.
         */
        override fun getItem(position: Int): Fragment {
            return getFragment(pickerTabs[position])
        }

        override fun getCount(): Int {
            return pickerTabs.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return pickerTabs[position].title
        }

        private fun getFragment(tab: VersePickerTab): Fragment {
            return when (tab.type) {
                VersePickerTabType.VERSE -> {
                    getVerseMapFragment()
                }
                VersePickerTabType.CONTENTS -> {
                    getTableOfContentsFragment()
                }
                VersePickerTabType.RECENT -> {
                    getSavedPositionsReferenceFragment()
                }
                VersePickerTabType.FAVORITES -> {
                    getFavoritesFragment()
                }
            }
        }

        private fun getVerseMapFragment(): VerseMapFragment {
            if (vmFragment == null) {
                // `referenceFilter` and `sectionId` are read from the outer fragment when the
                // child is first created, so later changes to them are not passed on.
                vmFragment = VerseMapFragment.newInstance(resourceId, isSmallScreen(), referenceFilter)
            }

            return vmFragment!!
        }

        private fun getTableOfContentsFragment(): TableOfContentsFragment {
            if (tocFragment == null) {
                tocFragment = TableOfContentsFragment.newInstance(resourceId, sectionId, false)
            }

            return tocFragment!!
        }

        private fun getSavedPositionsReferenceFragment(): SavedPositionsReferenceFragment {
            if (spFragment == null) {
                spFragment = SavedPositionsReferenceFragment.newInstance(sectionId)
            }

            return spFragment!!
        }

        private fun getFavoritesFragment(): ResourceFavoritesFragment {
            if (favFragment == null && resourceId != null) {
                favFragment = ResourceFavoritesFragment.newInstance(resourceId, sectionId)
            }

            // FAVORITES is added only when `resourceId` is non-null, so the cached fragment exists
            // whenever this tab is shown.
            return favFragment!!
        }

        private fun isSmallScreen(): Boolean {
            val metrics = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
            // Example: 1080 pixels at an xdpi of 420 gives about 2.57 inches, which is below 5.4,
            // so the screen counts as small.
            val screenWidthInches = metrics.widthPixels / metrics.xdpi
            return ApplicationUtility.isSmallDisplay() || screenWidthInches < 5.4
        }
    }

    companion object {
        /**
         * Tag used for the debug message in `onCreateView`.
         */
        private const val TAG = "VersePickerFragment"

        @JvmStatic
        val EXTRA_SHOW_TABLE_OF_CONTENTS = "ShowTableOfContents"
        @JvmStatic
        val EXTRA_RESOURCE_ID = "ResourceId"
        @JvmStatic
        val EXTRA_RESOURCE_FILTER = "ResourceFilter"
    }
}
