/*
 * Configures the shared library screen to list courseware resources. The constructor puts a
 * one-item resource-type list holding CourseWareText's string form, plus a tracker page path, into
 * the fragment arguments. On view creation it titles the toolbar from the product configuration's
 * COURSES feature entry and routes toolbar menu clicks to optionsItemSelected. It sends the
 * toolbar navigation icon and the system back button to ScreenNavigator's goBack.
 */
package com.solvolio.commonlogos.library.resources.view

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.google.common.collect.Lists
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.app.AppFeature
import com.solvolio.digitallibrary.CommonResourceType
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.workspace.IWorkspaceModalFragment

class CoursesFragment : LibraryFragmentBase(), IWorkspaceModalFragment {

    override val screenName: String = "CoursesFragment"

    init {
        val bundle = Bundle()
        bundle.putStringArrayList(
                "LibraryFragment.ResourceTypes",
                Lists.newArrayList(CommonResourceType.CourseWareText.toString())
        )
        bundle.putString("TrackerPage", "/courses")
        arguments = bundle
    }

    override fun getScreenTitle(isConnected: Boolean): String {
        // The !! throws if the configuration has no COURSES entry or that entry's title is null.
        return CommonLogosServices.getProductConfiguration().appFeatureInfoMap[AppFeature.COURSES]?.title!!
    }

    override val isShowShoppingCart: Boolean = true

    override fun initializeToolbar(toolbar: Toolbar) {
        setToolbar(toolbar)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = getToolbar()

        // Unlike getScreenTitle, this reads the title directly, so a missing entry leaves a null
        // title instead of throwing.
        toolbar.title = CommonLogosServices.getProductConfiguration().appFeatureInfoMap[AppFeature.COURSES]?.title
        toolbar.setNavigationOnClickListener {
            // ScreenNavigator.get may return null, in which case the tap does nothing.
            ScreenNavigator.get(toolbar.context)?.goBack()
        }

        toolbar.setOnMenuItemClickListener { item: MenuItem ->
            optionsItemSelected(item)
        }

        val backButton = BackButtonLifecycleObserver(activity) {
            ScreenNavigator.get(context)?.goBack()
        }
        lifecycle.addObserver(backButton)
    }

}
