/*
 * Hosts the homepage. It inflates a HomepageView, whose presenter loads the cards, and builds a
 * ReadingActionBar in the layout's toolbar container. The action bar gets a menu for the verse
 * picker and preferences, and a search text listener that sends queries to the same presenter. The
 * fragment forwards resume, pause and destroy-view events to the action bar. Back presses and the
 * action bar's back callbacks both leave the screen through ScreenNavigator.
 */
package com.solvolio.commonlogos.homepage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentActivity

import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.homepage.presenter.HomepagePresenter
import com.solvolio.commonlogos.homepage.view.HomepageView
import com.solvolio.commonlogos.homepage.view.SearchBarHandler
import com.solvolio.commonlogos.reading.actionbar.IActionBarView
import com.solvolio.commonlogos.reading.actionbar.IReadingActionBarEditTextListener
import com.solvolio.commonlogos.reading.actionbar.ReadingActionBar
import com.solvolio.commonlogos.resourcedisplay.PaneMenu
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.workspace.WorkspaceAnimationFragment

class HomepageFragment : WorkspaceAnimationFragment() {

    private lateinit var readingActionBar: ReadingActionBar
    private lateinit var homepageView: HomepageView
    private lateinit var actionBarHandler: IActionBarView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout's root must be a HomepageView, because the presenter used below is taken from
        // it.
        homepageView = inflater.inflate(R.layout.homepage, container, false) as HomepageView
        // Must run after homepageView is assigned, since it looks up the toolbar container and
        // presenter from it.
        initializeActionBar(inflater, savedInstanceState)
        homepageView.homepagePresenter.loadCards()
        // Ties back handling to this fragment's lifecycle, so a back press calls goBack.
        val backButtonLifecycleObserver = BackButtonLifecycleObserver(activity) {goBack()};
        lifecycle.addObserver(backButtonLifecycleObserver);
        return homepageView
    }

    override fun onResume() {
        super.onResume()
        // readingActionBar is set in onCreateView, so this relies on the view having been created
        // first.
        readingActionBar.onResume()
    }

    private fun initializeActionBar(inflater: LayoutInflater, savedInstanceState: Bundle?) {
        actionBarHandler = ActionBarView(requireActivity(), requireContext())
        val toolbarContainer = homepageView.findViewById<FrameLayout>(R.id.toolbar_container)
        // Both lambdas in the config navigate back through ScreenNavigator and throw if no
        // navigator is found.
        readingActionBar = ReadingActionBar(ReadingActionBar.ActionBarConfig(
            true,
            {goBack()},
            false,
            false,
            false,
            {val navigator = ScreenNavigator.get(context); navigator!!.goBack()}
        ))
        // The bar's view has to exist before the menu, visibility and edit text listener are
        // applied to it.
        readingActionBar.onCreateView(actionBarHandler, inflater, toolbarContainer, savedInstanceState)
        readingActionBar.onCreatePaneOptionsMenu(createActionBarMenu())
        readingActionBar.setActionVisibility(true)
        readingActionBar.setActionBarEditTextListener(ActionbarEditTextListener(requireActivity(), homepageView.homepagePresenter))
    }

    /**
     * Dispatches menu clicks by item id, and ids other than these two are ignored.
     */
    private val actionBarMenuItemListener = PaneMenu.PaneMenuItemListener { paneMenuItem ->
        when (paneMenuItem.itemId) {
            R.id.action_menu_verse_picker -> homepageView.homepagePresenter.startVersePicker()
            R.id.action_menu_preferences -> homepageView.homepagePresenter.openHomepageSettings()
        }
    }

    private fun createActionBarMenu(): PaneMenu {
        val menu = PaneMenu()
        // Items have no title and are identified only by id and icon.
        menu.add(0, R.id.action_menu_verse_picker, 0, null).setIcon(R.drawable.ic_menu_verse_picker)
        menu.add(0, R.id.action_menu_preferences, 0, null).setIcon(R.drawable.ic_menu_preferences)
        menu.setPaneMenuItemListener(actionBarMenuItemListener)
        return menu
    }

    private fun goBack() {
        val navigator = ScreenNavigator.get(context)
        // Throws if ScreenNavigator.get finds no navigator for the context.
        navigator!!.goBack()
    }
    
    override fun onPause() {
        super.onPause()
        readingActionBar.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        readingActionBar.onDestroyView()
    }

    /**
     * Configures the action bar's text field as an empty, editable search box with a
     * passage-or-search hint. A SearchBarHandler sends the submitted text to the homepage
     * presenter.
     */
    class ActionbarEditTextListener(activity: FragmentActivity, presenter: HomepagePresenter) : IReadingActionBarEditTextListener {
        override fun getPrepopulatedText(): String = ""

        /**
         * Created once per listener and returned on every call, so repeated lookups share the same
         * handler.
         */
        private val onQueryTextListener: SearchView.OnQueryTextListener = SearchBarHandler(activity, presenter)
        override fun getOnQueryTextListener(): SearchView.OnQueryTextListener = onQueryTextListener

        override fun getHintText(): String = getString(R.string.enter_passage_or_search)

        override fun getImeOptions(): Int = EditorInfo.IME_ACTION_SEARCH

        override fun allowEditingText(): Boolean  = true
    }
    companion object {
        @JvmStatic
        fun newInstance(): HomepageFragment {
            // The arguments bundle is empty, so the fragment takes no parameters.
            val fragment = HomepageFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
