/*
 * Lists the library resources that can serve as a preferred bible and returns the one the user
 * taps to the screen that opened it, through the screen navigator. The candidates are read off the
 * main thread by PreferredBibleLoader, which turns each library catalog record into a
 * ResourceInfo. That loader is run through LoaderManager under id 15. updateActiveResourceId marks
 * the resource whose id came in the arguments and then starts the loader, or restarts it. On a
 * fresh start it calls initLoader. When the fragment is recreated or the user changes, it calls
 * restartLoader, so the list is read again. Once the load finishes, onLoadFinished puts the list
 * into the base ResourceListFragment and scrolls the active resource into view.
 */
package com.solvolio.commonlogos.passagelists.view

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.google.common.collect.Lists
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.preferredbible.ResourceListFragment
import com.solvolio.digitallibrary.LibraryCatalog
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.ResourceInfo
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.DatabaseUtility
import com.solvolio.utility.android.OurAsyncTaskLoader
import com.solvolio.utility.android.WindowUtility
import com.solvolio.workspace.IWorkspaceModalFragment

class TranslationFragment : ResourceListFragment(), IWorkspaceModalFragment {


    init {
        // Set in the constructor, so the base list fragment starts with an inline search bar and
        // the given flag.
        arguments = ResourceListFragment.getArguments(ResourceListFragment.SearchBarOption.INLINE, true)
        setScrollActiveResourceIntoView(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dialog = dialog
        // The title is set only when a dialog is present.
        if (dialog != null) {
            dialog.setTitle(R.string.preferred_bible)
        }
        // A null saved state means first creation, so the loader is initialised. After recreation
        // it is restarted instead.
        updateActiveResourceId(savedInstanceState == null)

    }

    override fun onPause() {
        super.onPause()
        val activity = activity
        if (activity != null) {
            // Hides the keyboard when the screen is paused, so one left open by the inline search
            // bar does not stay up.
            WindowUtility.hideSoftKeyboard(context, activity.window)
        }
    }

    override fun initializeToolbar(toolbar: Toolbar) {
        toolbar.title = ApplicationUtility.getApplicationContext().getString(R.string.from_your_library)
        toolbar.setNavigationOnClickListener {
            ScreenNavigator.get(context)?.let { screenNavigator ->
                screenNavigator.goBack()
            }
        }
    }

    override fun getEmptyViewText(): String {
        return getString(R.string.no_resources)
    }

    /**
     * After a user change the candidates are read again. restartLoader drops the earlier results.
     */
    override fun onUserChanged() {
        super.onUserChanged()
        updateActiveResourceId(false)
    }

    override fun onResourceInfoSelected(position: Int, resourceInfo: ResourceInfo) {
        // The tapped ResourceInfo goes back as the navigation result. Without a navigator the tap
        // does nothing.
        ScreenNavigator.get(context)?.let { screenNavigator ->
            screenNavigator.goBackWithResult(resourceInfo)
        }
    }

    /**
     * Sets the active resource ID to the bible passed in.
     * @param initialLoad True if this is the initial loading of the fragment, or false if just going to update the value.
     */
    private fun updateActiveResourceId(initialLoad: Boolean) {
        val arguments = arguments
        if (arguments != null) {
            // The id is applied only when the arguments hold it under TRANSLATION_RESOURCE_ID.
            // Otherwise the active resource is left as it was.
            val activeResourceId = arguments.getString(TRANSLATION_RESOURCE_ID)
            if (activeResourceId != null) {
                setActiveResourceId(activeResourceId)
            }
        }
        val loaderManager = LoaderManager.getInstance(this)
        if (initialLoad) {
            // Id 15 must match the id checked in onLoadFinished, or the results are ignored.
            loaderManager.initLoader(15, null, loaderCallbacks)
        } else {
            loaderManager.restartLoader(15, null, loaderCallbacks)
        }
    }

    /**
     * Load all preferred bible candidate resources and convert their data into ResourceInfo objects.
     */
    private class PreferredBibleLoader(context: Context?) : OurAsyncTaskLoader<List<ResourceInfo?>?>(context) {
        companion object {
            private val RESOURCE_FIELDS = ResourceFieldSet(
                    ResourceField.RESOURCE_ID,
                    ResourceField.VERSION,
                    ResourceField.TITLE,
                    ResourceField.SORT_TITLE,
                    ResourceField.DOWNLOAD_STATE,
                    ResourceField.SUPPORTED_PLATFORMS,
                    ResourceField.ABBREVIATED_TITLE,
                    ResourceField.AUTHORS,
                    ResourceField.CUSTOM_TITLE,
                    ResourceField.CUSTOM_ABBREVIATED_TITLE)
        }

        override fun getLoadingStartedIntentAction(): String? {
            return null
        }

        override fun getLoadingFinishedIntentAction(): String? {
            return null
        }

        override fun loadInBackgroundCore(): List<ResourceInfo?>? {
            val resourceInfos = Lists.newArrayList<ResourceInfo?>()
            // The cursor is closed in the finally block even if converting a record throws.
            val cursor = CommonLogosServices.getLibraryCatalog().getPreferredBibleCandidates(RESOURCE_FIELDS)
            try {
                while (cursor.moveToNext()) {
                    val resourceInfo = LibraryCatalog.createResourceInfoFromRecord(cursor, RESOURCE_FIELDS)
                    // Records that can't be converted are skipped, so the list can be shorter than
                    // the number of cursor rows, and it never holds null.
                    if (resourceInfo != null) {
                        resourceInfos.add(resourceInfo)
                    }
                }
            } finally {
                DatabaseUtility.closeQuietly(cursor)
            }
            return resourceInfos
        }
    }

    private val loaderCallbacks: LoaderManager.LoaderCallbacks<List<ResourceInfo>> = object : LoaderManager.LoaderCallbacks<List<ResourceInfo>> {
        override fun onCreateLoader(id: Int, args: Bundle?): Loader<List<ResourceInfo>> {
            // The loader is typed with nullable elements but cast to the non-null type the
            // callbacks use. This works because the loader never adds a null.
            return PreferredBibleLoader(activity) as Loader<List<ResourceInfo>>
        }

        override fun onLoadFinished(loader: Loader<List<ResourceInfo>>, resourceInfos: List<ResourceInfo>?) {
            if (loader.id == 15) {
                // Results that arrive after the fragment is no longer added are dropped.
                if (!isAdded) {
                    return
                }
                // A null result empties the list and returns before the scroll and empty-view
                // updates below.
                if (resourceInfos == null) {
                    setResourceInfos(Lists.newArrayList<ResourceInfo>())
                    return
                }
                setResourceInfos(resourceInfos)

                // Scroll the item into view.
                setScrollActiveResourceIntoView(true)
                scrollActiveResourceIntoViewIfPossible(false)

                emptyView.text = emptyViewText
            }
        }

        // Nothing from the loader data is held here, so a reset has nothing to clear.
        override fun onLoaderReset(loader: Loader<List<ResourceInfo>>) {         }
    }

    companion object {
        /**
         * Key in the arguments bundle under which the active resource id is read.
         */
        private const val TRANSLATION_RESOURCE_ID = "TranslationResourceId"
    }
}
