/*
 * Configures the shared library screen to show audio resources. The init block puts an audio flag
 * and a tracker page path into the fragment arguments. On view creation it titles the toolbar from
 * the product configuration's AUDIO feature entry and routes toolbar menu clicks to
 * optionsItemSelected. It sends both the toolbar navigation icon and the system back button to
 * ScreenNavigator's goBack.
 */
package com.solvolio.commonlogos.library.resources.view

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.StoreActivity
import com.solvolio.commonlogos.app.AppFeature
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.workspace.IWorkspaceModalFragment

class AudioLibraryFragment : LibraryFragmentBase(), IWorkspaceModalFragment {

    override val screenName: String = "AudioLibraryFragment"

    init {
        val bundle = Bundle()
        bundle.putBoolean("LibraryFragment.Audio", true)
        bundle.putString("TrackerPage", "/audio")
        // Arguments are set in the constructor, so they exist before any lifecycle callback runs.
        arguments = bundle
    }

    override fun getScreenTitle(isConnected: Boolean): String {
        // The !! throws if the configuration has no AUDIO entry or that entry's title is null.
        return CommonLogosServices.getProductConfiguration().appFeatureInfoMap[AppFeature.AUDIO]?.title!!
    }

    override val isShowShoppingCart: Boolean = true

    override fun openStore() : Boolean {
        return StoreActivity.startStoreActivityForAudio(activity, "library")
    }

    override fun initializeToolbar(toolbar: Toolbar) {
        setToolbar(toolbar)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = getToolbar()

        toolbar.title = getScreenTitle()
        toolbar.setNavigationOnClickListener {
            ScreenNavigator.get(toolbar.context)?.goBack()
        }

        toolbar.setOnMenuItemClickListener { item: MenuItem ->
            optionsItemSelected(item)
        }

        val backButton = BackButtonLifecycleObserver(activity) {
            ScreenNavigator.get(context)?.goBack()
        }
        // The observer is added to this fragment's lifecycle, so it receives this fragment's
        // lifecycle events.
        lifecycle.addObserver(backButton)
    }

}
