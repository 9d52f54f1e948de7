/*
 * Shows a two-page screen with reading plans and library resources in a ViewPager linked to a
 * TabLayout under a toolbar. The starting tab comes from the fragment arguments or from the tab
 * saved in default shared preferences, and onStop saves the current tab again. currentTabIndex is
 * shared state. The tab listener, restoration and setCurrentTab update it, and onStop and the
 * toolbar menu routing read it. onViewCreated must build tabList before resolving the start index,
 * and must resolve that index before setUpUI selects the tab.
 */
package com.solvolio.commonlogos.library.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.IPickerMenuItems
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.library.reading.view.readingtab.ReadingPlansFragment
import com.solvolio.commonlogos.library.resources.view.LibraryFragment
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.LibraryScreen
import com.solvolio.workspace.WorkspaceAnimationFragment

class LibraryMainFragment : WorkspaceAnimationFragment() {
    private lateinit var toolbar: Toolbar
    private lateinit var tabLayout: TabLayout
    private lateinit var pager: ViewPager
    private lateinit var adapter: LibraryPickerAdapter
    private var previousSelectedTab: TabLayout.Tab? = null
    private val tabPropertiesMap = mutableMapOf<TabLayout.Tab, String>()
    private val preferences =
            PreferenceManager.getDefaultSharedPreferences(ApplicationUtility.getApplicationContext())
    /**
     * Order must match the adapter positions, so index 0 is READING and index 1 is LIBRARY.
     */
    private val tabList = mutableListOf<LibraryScreen.Tab>()
    /**
     * Indexes both tabList and the child fragment list, so it must stay within 0..1.
     */
    private var currentTabIndex: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.library_main, container, false)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { ScreenNavigator.get(context)?.goBack() }
        // Menu clicks go to whichever child page is current, through pickerMenuItems.
        toolbar.setOnMenuItemClickListener { menuItem -> pickerMenuItems.optionsItemSelected(menuItem) }
        pager = view.findViewById(R.id.library_main_view_pager)
        tabLayout = view.findViewById(R.id.workspaceTabLayout)

        // center the tabs on wide screens
        if (requireContext().resources.configuration.screenWidthDp >= 600) {
            tabLayout.tabGravity = TabLayout.GRAVITY_CENTER
        }

        tabLayout.visibility = View.VISIBLE

        // Hardware back does the same navigation as the toolbar arrow, bound to this fragment's
        // lifecycle.
        val onBackPressedCallback = BackButtonLifecycleObserver(activity) {
            ScreenNavigator.get(context)?.goBack()
        }
        lifecycle.addObserver(onBackPressedCallback)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createTabList()
        setCurrentTab()
        setUpUI()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // After restoration the index follows the tab the pager restored.
        if (savedInstanceState != null) currentTabIndex = pager.currentItem
    }

    override fun onStop() {
        // Stores the enum name so setCurrentTab can turn it back with valueOf; leaving on Reading
        // stores READING and later restores index 0.
        preferences.edit().putString(LAST_VIEWED_LIBRARY_TAB_KEY, tabList[currentTabIndex].name).apply()
        super.onStop()
    }

    /**
     * Sets the index at once but posts the tab selection to the view's queue. Selecting the tab
     * also fires the listener, which writes the same index again. If there is no view, only the
     * index changes.
     */
    fun setCurrentTab(tab: LibraryScreen.Tab) {
        currentTabIndex = tabList.indexOf(tab)
        view?.post {
            tabLayout.getTabAt(currentTabIndex)?.select()
        }
    }

    private fun setCurrentTab() {
        // With USE_LAST_VIEWED_TAB the saved name wins, otherwise REQUESTED_TAB does; both fall
        // back to LIBRARY, which gives index 1.
        val targetTab: String =
                if (requireArguments().getBoolean(USE_LAST_VIEWED_TAB)) {
                    preferences.getString(LAST_VIEWED_LIBRARY_TAB_KEY, LibraryScreen.Tab.LIBRARY.name)
                            ?: LibraryScreen.Tab.LIBRARY.name
                } else {
                    requireArguments().getString(REQUESTED_TAB) ?: LibraryScreen.Tab.LIBRARY.name
                }

        // A name that is not a LibraryScreen.Tab constant makes valueOf throw
        // IllegalArgumentException.
        currentTabIndex = tabList.indexOf(LibraryScreen.Tab.valueOf(targetTab))
    }

    private fun createTabList() {
        tabList.add(0, LibraryScreen.Tab.READING)
        tabList.add(1, LibraryScreen.Tab.LIBRARY)
    }

    /**
     * Assumes the child fragment manager lists the pages in tab order and that each page
     * implements IPickerMenuItems; otherwise the cast throws.
     */
    private val pickerMenuItems: IPickerMenuItems
        get() = childFragmentManager.fragments[currentTabIndex] as IPickerMenuItems


    private fun setUpUI() {
        toolbar.title = getString(R.string.library)

        adapter = LibraryPickerAdapter(childFragmentManager)

        pager.adapter = adapter
        // A limit of 2 keeps both pages attached, so the child fragment list holds both pages.
        pager.offscreenPageLimit = 2

        tabLayout.setupWithViewPager(pager)
        val count = adapter.count
        for (index in 0 until count) {
            tabLayout.newTab()
        }

        // Set tab titles
        val libraryTab = tabLayout.getTabAt(0)!!
        val booksTab = tabLayout.getTabAt(1)!!

        tabPropertiesMap[libraryTab] = getString(R.string.reading)
        tabPropertiesMap[booksTab] = getString(R.string.books)

        libraryTab.text = tabPropertiesMap[libraryTab]!!
        booksTab.text = tabPropertiesMap[booksTab]!!

        // Keeps currentTabIndex in step with taps and swipes, so onStop saves the tab the user
        // last saw.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                currentTabIndex = tab.position
                previousSelectedTab = tab
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

        // select the current tab
        tabLayout.getTabAt(currentTabIndex)?.select()
    }

    /**
     * Only the visible page is moved to the resumed state; the other page stays started.
     */
    private inner class LibraryPickerAdapter(childFragmentManager: FragmentManager) :
            FragmentStatePagerAdapter(childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Positions other than 0 and 1 fall to null, and the !! throws; getCount of 2 keeps the
         * pager inside that range.
         */
        override fun getItem(position: Int): androidx.fragment.app.Fragment =
                when (position) {
                    0 -> ReadingPlansFragment.newInstance()
                    1 -> LibraryFragment.newLibraryInstance()
                    else -> null
                }!!

        override fun getCount(): Int {
            return 2
        }
    }

    companion object {
        private const val LAST_VIEWED_LIBRARY_TAB_KEY = "LAST_VIEWED_LIBRARY_TAB_KEY"
        private const val USE_LAST_VIEWED_TAB = "UseLastViewed"
        private const val REQUESTED_TAB = "RequestedTab"
    }
}
