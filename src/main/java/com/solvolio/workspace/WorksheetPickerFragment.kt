/*
 * Hosts a tabbed picker in which a ViewPager pages between library, tools, document-list and
 * favorites fragments, or shows only the library when the screen argument asks for that. After the
 * view is built, the screen parcel is read from the arguments, the pager and tabs are set up, and
 * each tab is mapped to a TabInformation. tabList records which tab enum sits at each pager
 * position. Selecting a tab updates the toolbar title, swaps icons on phones and rebuilds the
 * toolbar menu from the child fragment at that position. The selected tab is written into saved
 * state and looked up again on restore.
 */
package com.solvolio.workspace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.DocumentListFragment
import com.solvolio.commonlogos.FavoritesFragment
import com.solvolio.commonlogos.IPickerMenuItems
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ResultActionType
import com.solvolio.commonlogos.databinding.WorksheetPickerBinding
import com.solvolio.commonlogos.library.resources.view.LibraryFragment
import com.solvolio.navigation.Navigable
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ContextUtility
import java.util.ArrayList
import java.util.LinkedHashMap

class WorksheetPickerFragment : WorkspaceAnimationFragment(), Navigable {

    private lateinit var screen: WorksheetPickerScreen

    /**
     * Pager position of the selected page and an index into tabList; set by the tab listener and
     * by setCurrentTab, and read by menu dispatch and onSaveInstanceState.
     */
    var currentTab : Int = 0  // integer pointing to the currently selected tab.
    /**
     * Order must match the adapter's getItem positions (0 library, 1 tools, 2 documents, 3
     * favorites), because setCurrentTab and onSaveInstanceState convert between enum and position
     * through this list.
     */
    private  var tabList: MutableList<WorksheetPickerScreen.Tab> = ArrayList()

    private lateinit var adapter: WorksheetPickerAdapter

    private lateinit var worksheetViewPager: ViewPager
    lateinit var workspaceTabLayout: TabLayout
    /**
     * Assigned only in setUpUI; the tab listener uses it to put the unselected icon back on the
     * tab that just lost selection.
     */
    lateinit var previousSelectedTab : TabLayout.Tab
    /**
     * Every tab the listener can receive needs an entry here, or the !! lookups throw.
     */
    var tabPropertiesMap : MutableMap<TabLayout.Tab, TabInformation> = LinkedHashMap()
    lateinit var toolbar: Toolbar


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding: WorksheetPickerBinding = WorksheetPickerBinding.inflate(inflater, container, false)

        toolbar = binding.pickerToolbar.toolbar
        toolbar.setNavigationOnClickListener { ScreenNavigator.get(context)?.goBack() }
        // Menu clicks go to the child fragment at index currentTab in the manager's list, cast to
        // IPickerMenuItems; its Boolean result is the listener's handled flag.
        toolbar.setOnMenuItemClickListener { item -> (childFragmentManager.fragments.get(currentTab) as IPickerMenuItems).optionsItemSelected(item) }

        workspaceTabLayout = binding.pickerToolbar.workspaceTabLayout
        workspaceTabLayout.visibility = View.VISIBLE
        worksheetViewPager = binding.worksheetViewPager

        // Registered on this fragment's lifecycle, so system back leads to the same navigator
        // goBack as the toolbar arrow.
        val backButtonLifecycleObserver = BackButtonLifecycleObserver(activity) { ScreenNavigator.get(context)?.goBack() }
        lifecycle.addObserver(backButtonLifecycleObserver)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments must hold a screen under ARG_SCREEN; if none is there, !! throws
        // NullPointerException.
        screen = arguments?.getParcelable(ARG_SCREEN)!!
        // Clearing lets a second onViewCreated on the same instance rebuild the tabs without
        // duplicating entries.
        tabList.clear()
        tabPropertiesMap.clear()
        // tabList was just emptied, so this scan matches nothing and currentTab keeps its earlier
        // value.
        setCurrentTab()
        if (screen.displayOnlyLibraryTab) {
            setUpLibraryTabUI()
            tabList.add(0, WorksheetPickerScreen.Tab.LIBRARY)
            // With a single page the tab strip is hidden and only the toolbar title names the
            // page.
            workspaceTabLayout.visibility = View.GONE
        } else {
            setUpUI()
            createTabList()
        }
    }

    /**
     * Runs after onViewCreated, so tabList is filled and the saved tab maps to an index, e.g. a
     * saved DOCUMENTS gives currentTab 2. Only the index changes here.
     */
    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            //Restore Worksheet Picker Screen to saved Tab
            screen = it.getParcelable(ARG_SCREEN)!!
            setCurrentTab()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // For example, currentTab 3 saves FAVORITES; the index must lie within tabList, which
        // holds one or four entries.
        outState.putParcelable(ARG_SCREEN, WorksheetPickerScreen(tabList[currentTab]))
    }

    override fun navigate(bundle: Bundle) {

    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed, while the other
     * pages stay started.
     */
    private inner class WorksheetPickerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(pos: Int): Fragment {
            return when (pos) {
                0 -> LibraryFragment.newLibraryInstance()
                1 -> ToolsFragment.newInstance()
                2 -> DocumentListFragment.newInstance(ResultActionType.RETURN_DOCUMENT_SETTINGS)
                3 -> FavoritesFragment.newInstance(ResultActionType.RETURN_DOCUMENT_SETTINGS)
                else -> throw NullPointerException()     // Invalid tab selection
            }
        }

        override fun getCount(): Int {
            // setupWithViewPager creates one tab per page from this count, so it must match the
            // setup path: 1 in library-only mode, 4 otherwise.
            return if(screen.displayOnlyLibraryTab) 1 else 4
        }

    }
    /**
     * Linear scan: if several entries match, the last index wins; if none matches, currentTab is
     * left unchanged.
     */
    private fun setCurrentTab() {
       var index= 0
        for (tab in tabList){
            if( tab == screen.currentTab){
                currentTab = index
            }
            index++
        }
    }


    private fun createTabList(){
        tabList.add(0, WorksheetPickerScreen.Tab.LIBRARY)
        tabList.add(1, WorksheetPickerScreen.Tab.TOOLS)
        tabList.add(2, WorksheetPickerScreen.Tab.DOCUMENTS)
        tabList.add(3, WorksheetPickerScreen.Tab.FAVORITES)
    }
    private fun setUpLibraryTabUI() {
        val context = ApplicationUtility.getApplicationContext()
        adapter = WorksheetPickerAdapter(childFragmentManager)
        // ViewPager raises an offscreen limit below 1 to 1, so the 0 set next has no effect with a
        // single page.
        worksheetViewPager.adapter = adapter
        // Load information for one page.
        worksheetViewPager.offscreenPageLimit = 0

        // Builds the tabs from the adapter and keeps tab and page selection in sync, so tab 0
        // exists afterwards.
        workspaceTabLayout.setupWithViewPager(worksheetViewPager)
        workspaceTabLayout.newTab()

        val libraryTab = workspaceTabLayout.getTabAt(0)!!

        // Tag each tab for lookup in HashMap
        var tabText = context.getString(R.string.worksheet_picker_library_tab_name)
        var tabTag = "picker_library_icon"
        // Set Library tab properties
        var libraryProperties = TabInformation(tabText, tabTag)
        tabPropertiesMap.put(libraryTab, libraryProperties)

        // This local shadows the currentTab field; it is the only mapped tab, so the title lookup
        // below finds an entry.
        val currentTab = workspaceTabLayout.getTabAt(workspaceTabLayout.selectedTabPosition)!!
        // Show the selected tab's name as the toolbar title.
        tabText =  tabPropertiesMap[currentTab]!!.tabText
        toolbar?.apply { title = tabText }
    }


    private fun setUpUI() {
        val context = ApplicationUtility.getApplicationContext()

        adapter = WorksheetPickerAdapter(childFragmentManager)
        // With four pages, the limit of 3 set next keeps every page within reach of the current
        // one, so all four fragments stay in childFragmentManager once the pager has populated.
        worksheetViewPager.adapter = adapter
        // Load information for all pages.
        worksheetViewPager.offscreenPageLimit = 3

        workspaceTabLayout.setupWithViewPager(worksheetViewPager)
        for (i in 0 until adapter.count) {
            workspaceTabLayout.newTab()
        }

        // These !! lookups rely on getCount returning 4, so that setupWithViewPager made four
        // tabs.
        val libraryTab = workspaceTabLayout.getTabAt(0)!!
        val toolsTab = workspaceTabLayout.getTabAt(1)!!
        val documentsTab = workspaceTabLayout.getTabAt(2)!!
        val favoritestab = workspaceTabLayout.getTabAt(3)!!

        // Tag each tab for lookup in HashMap
        var tabText = context.getString(R.string.worksheet_picker_library_tab_name)
        var tabTag = "picker_library_icon"
        // Set Library tab properties
        var libraryProperties = TabInformation(tabText, tabTag)
        tabPropertiesMap.put(libraryTab, libraryProperties)

        // Set text name & tag for toolsTab
        tabText = context.getString(R.string.worksheet_picker_tools_tab_name)
        // Each tag is also a drawable name: TabInformation resolves "picker_tools_icon" and
        // "picker_tools_icon_selected".
        tabTag = "picker_tools_icon"
        // Set Tools tab properties
        var toolsProperties = TabInformation(tabText, tabTag)
        tabPropertiesMap.put(toolsTab, toolsProperties)

        tabText = context.getString(R.string.worksheet_picker_documents_tab_name)
        tabTag = "picker_documents_icon"
        var documentsProperties = TabInformation(tabText, tabTag)
        tabPropertiesMap.put(documentsTab, documentsProperties)

        tabText = context.getString(R.string.worksheet_picker_favorites_tab_name)
        tabTag = "picker_favorites_icon"
        var favoritesProperties = TabInformation(tabText, tabTag)
        tabPropertiesMap.put(favoritestab, favoritesProperties)

        // smallestScreenWidthDp of at least 600 counts as a tablet, so 600 shows text and 411
        // shows icons. The listener below captures this value, so later selections use the same
        // test.
        val configurationSmallestScreenWidth = resources.configuration
            if (configurationSmallestScreenWidth.smallestScreenWidthDp >= 600) {
                    // Tablets show each tab's name as text
                    libraryTab.text = tabPropertiesMap[libraryTab]!!.tabText
                    toolsTab.text = tabPropertiesMap[toolsTab]!!.tabText
                    documentsTab.text = tabPropertiesMap[documentsTab]!!.tabText
                    favoritestab.text = tabPropertiesMap[favoritestab]!!.tabText
            } else {
                    // Phone view behaviour
                    libraryTab.tag = tabPropertiesMap[libraryTab]!!.tabTag
                    libraryTab.setIcon(tabPropertiesMap[libraryTab]!!.iconUnselected)

                    // Tag each tab and give it its unselected icon
                    toolsTab.tag = tabPropertiesMap[toolsTab]!!.tabTag
                    toolsTab.setIcon(tabPropertiesMap[toolsTab]!!.iconUnselected)

                    documentsTab.tag = tabPropertiesMap[documentsTab]!!.tabTag
                    documentsTab.setIcon(tabPropertiesMap[documentsTab]!!.iconUnselected)

                    favoritestab.tag = tabPropertiesMap[favoritestab]!!.tabTag
                    favoritestab.setIcon(tabPropertiesMap[favoritestab]!!.iconUnselected)
            }

        // selectedTabPosition is the tab that TabLayout selected during setupWithViewPager.
        val currentTab = workspaceTabLayout.getTabAt(workspaceTabLayout.selectedTabPosition)!!
        previousSelectedTab = currentTab
        // Ensure first tab is highlighted.
        // Just on phones, tabs are icons.
        if (configurationSmallestScreenWidth.smallestScreenWidthDp < 600) {
            // If tab has icon, set proper icon for first tab that is selected by default
            currentTab.setIcon(tabPropertiesMap[currentTab]!!.iconSelected)
            // MODULATE multiplies the selected icon by the themed toolbarSelectedIconColor; the
            // listener applies the same tint on each selection.
            currentTab.icon?.colorFilter = BlendModeColorFilterCompat
                .createBlendModeColorFilterCompat(
                    ContextUtility.obtainStyledColorAttribute(
                        workspaceTabLayout.context, R.attr.toolbarSelectedIconColor
                    ), BlendModeCompat.MODULATE
                )
        }
        // Show the selected tab's name as the toolbar title.
        var tabTitle =  tabPropertiesMap[currentTab]!!.tabText
        toolbar?.apply { title = tabTitle }

        updateMenu(currentTab)

        // Because setupWithViewPager links the pager, this runs both for tab taps and for page
        // swipes.
        workspaceTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab : TabLayout.Tab) {
                // Tablets show tab text, so only phones swap icons
                if (configurationSmallestScreenWidth.smallestScreenWidthDp < 600) {
                    // When tab is handled, set proper icon for selected tab & set proper icon for previous tab that is NOT currently selected
                    tab.setIcon(tabPropertiesMap[tab]!!.iconSelected)

                    tab.icon?.colorFilter = BlendModeColorFilterCompat
                        .createBlendModeColorFilterCompat(
                            ContextUtility.obtainStyledColorAttribute(
                                workspaceTabLayout.context, R.attr.toolbarSelectedIconColor
                            ), BlendModeCompat.MODULATE
                        )
                    // The unselected icon is shown untinted, so the tint applied at selection is
                    // cleared here.
                    previousSelectedTab.setIcon(tabPropertiesMap[previousSelectedTab]!!.iconUnselected)
                    previousSelectedTab.icon?.clearColorFilter()
                }
                // Handle tab changing in our UI.
                tabTitle =  tabPropertiesMap[tab]!!.tabText
                toolbar?.apply { title = tabTitle }
                updateMenu(tab)
                // Qualified because setUpUI's local currentTab shadows the field. Updating it
                // keeps menu dispatch and saved state on the new position.
                this@WorksheetPickerFragment.currentTab = tab.position
                previousSelectedTab = tab
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }
            override fun onTabReselected(tab: TabLayout.Tab) {

            }
        })
    }
    fun updateMenu(tab: TabLayout.Tab) {
        // Clearing first stops the previous page's items from staying in the toolbar.
        toolbar.menu.clear()

        // Same positional lookup as the toolbar menu listener; no menu is built if the
        // page at this position has not been added to the manager yet.
        val fragment = childFragmentManager.fragments.getOrNull(tab.position)
        if(fragment is IPickerMenuItems){
            fragment.createOptionsMenu(toolbar.menu)
        }
    }
     /**
      * Inner, so it can reach the fragment's resources. requireContext throws unless the fragment
      * is attached, so instances must be built while it is.
      */
     inner class TabInformation
          constructor(text: String, tag: String) {

         val tabText: String = text
         val tabTag: String = tag
         // getIdentifier returns 0 when no drawable with this name exists in the app package.
         val iconUnselected = resources.getIdentifier("drawable/$tabTag", null, requireContext().packageName)
         val iconSelected = resources.getIdentifier("drawable/${tabTag}" + "_selected", null, requireContext().packageName)

     }
    companion object {
        /**
         * The same key is used for the fragment arguments and for the saved instance state.
         */
        private const val ARG_SCREEN = "Screen"
    }
}
