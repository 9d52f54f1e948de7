/*
 * Base class for reading plan screen fragments that sit inside a parent fragment implementing
 * IMainControllerFragment, which handles navigation, the progress bar and the worksheet section id
 * for them. In onViewCreated it creates a ToolbarManager only when the layout has a toolbar view,
 * so subclasses must call super.onViewCreated before they use toolbarManager. showError ignores
 * its message and switches to the error screen without updating worksheet settings.
 */
package com.solvolio.commonlogos.readingplan.view

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.solvolio.architecture.ToolbarManager
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.readingplan.viewinterface.ICommonView
import com.solvolio.commonlogos.readingplan.viewinterface.IMainControllerFragment
import com.solvolio.workspace.WorkspaceControlService

open class BaseFragment : Fragment(), ICommonView {

    // This is initialized in onViewCreated. If that view doesn't have a toolbar,
    // this will be null.
    protected var toolbarManager: ToolbarManager? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar: Toolbar? = view.findViewById(R.id.toolbar)
        if (toolbar != null)
            toolbarManager = ToolbarManager(toolbar, requireActivity())
    }

    protected val worksheetSectionId: String get() {
        return getMainFragment().getWorksheetSectionId()
    }

    protected fun showScreen(screenType: ReadingPlanScreenType, readingPlanId: String? = null, readingPlanTitle: String? = null, sessionIndex: Int = 0, updateWorksheetSettings: Boolean = true) {
        getMainFragment().goToScreen(screenType, readingPlanId, readingPlanTitle, updateWorksheetSettings, sessionIndex = sessionIndex)
    }

    override fun showError(msg: String) {
        Log.w(TAG, "Error occurred showing Reading Plan view")
        showScreen(ReadingPlanScreenType.ERROR, updateWorksheetSettings = false)
    }

    protected fun showHomeAsUp(homeAsUp: Boolean, hasKebab: Boolean = false, navigateUp: () -> Unit) {
        // Throws if the layout had no toolbar, because toolbarManager stays null then; the second
        // argument is always false here.
        toolbarManager!!.showHomeAsUp(homeAsUp, false, hasKebab, navigateUp)
    }

    override fun progressBarVisible(visible: Boolean) {
        getMainFragment().progressBarVisible(visible)
    }

    protected fun showTabsOnScroll(view: View) {
        // Both predicates always return true.
        view.setOnTouchListener(WorkspaceControlService.createTouchListener(requireContext(), {true}, {true}))
    }

    private fun getMainFragment(): IMainControllerFragment {
        // Fails if there is no parent fragment or if the parent does not implement
        // IMainControllerFragment.
        return parentFragment as IMainControllerFragment
    }

    companion object {
        private const val TAG = "BaseFragment"
    }
}
