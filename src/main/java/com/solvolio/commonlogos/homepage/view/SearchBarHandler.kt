package com.solvolio.commonlogos.homepage.view

import android.app.Activity
import android.net.Uri
import android.util.Log
import android.util.Pair
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.LogosUriUtility
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.presenter.HomepagePresenter
import com.solvolio.digitallibrary.KeyLinkError
import com.solvolio.digitallibrary.KeyLinkRequest
import com.solvolio.digitallibrary.KeyLinkResult
import com.solvolio.digitallibrary.LogosResUri
import com.solvolio.utility.StringUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.OurAsyncTask
import com.solvolio.utility.android.WindowUtility

/**
 * Turns a submitted query into a key-link lookup and then navigates, shows a toast or opens
 * search, depending on the result.
 */
class SearchBarHandler(val activity: Activity, val presenter: HomepagePresenter) :
    SearchView.OnQueryTextListener {

    override fun onQueryTextSubmit(query: String): Boolean {
        WindowUtility.hideSoftKeyboard(activity, activity.window);

        // We need to "Trim.Start"/"Trim.End" anything that is <= ' ' (the space character).
        // Many of these characters are whitespace
        val searchText = StringUtility.emptyIfNull(query).trim { it <= ' ' }

        // Submitting exactly "Crash!" after trimming deliberately throws on the UI thread.
        if ("Crash!" == searchText) {
            throw IllegalStateException("Intentional crash");
        }

        // An empty or whitespace-only query starts no lookup, but the submit still counts as
        // handled.
        if (!searchText.isEmpty()) {
            val request = KeyLinkRequest(searchText, null, true, true)
            // Async keylink search.
            OurAsyncTask.execute(KeyLinkTask(request))
        }

        // Returning true marks the submit as handled, so SearchView does not run its default
        // search action.
        return true
    }

    override fun onQueryTextChange(newText: String): Boolean {
        // False leaves text changes to SearchView's default handling.
        return false
    }

    // Performs the key-link lookup off the UI thread.
    private inner class KeyLinkTask(private val m_request: KeyLinkRequest) : OurAsyncTask<Void, Void, Pair<Uri, KeyLinkError>>() {

        /**
         * Executed on the UI thread immediately before `doInBackground`.
         */
        override fun onPreExecute() {
        }

        /**
         * Override to performing key-linking on a background thread.
         *
         * @param params Which will be ignored.
         * @return A `Pair` containing the URI and error.
         */
        override fun doInBackground(vararg params: Void): Pair<Uri, KeyLinkError> {
            // This runs off the UI thread and takes the application context rather than the
            // activity.
            val result: KeyLinkResult =
                LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext())
                    .keyLink(m_request)

            val error = result.error
            // A URI is made only on SUCCESS. On any other error first is null, and onPostExecute
            // reads it only in the SUCCESS branch.
            val uri: Uri? = if (error == KeyLinkError.SUCCESS)
                LogosUriUtility.createLogosResUri(result.textRange.start)
                else null

            return Pair(uri, error)
        }

        /**
         * Navigates to the key-linked location, or lets the user know why the lookup failed.
         *
         * @param result The `Pair` containing the URI and error from `doInBackground`.
         */
        override fun onPostExecute(result: Pair<Uri, KeyLinkError>) {
            // Ignore the results of a cancelled task.
            if (this.isCancelled)
                return

            // Each known failure gets its own response, and any other error value is only logged.
            when (result.second) {
                KeyLinkError.SUCCESS -> {
                    Log.i(TAG, "KeyLink navigating to " + result.first)
                    presenter.navigate(LogosResUri(result.first), activity)
                }
                KeyLinkError.NO_RESOURCE ->
                    // The search bar contained a resource that we don't have
                    Toast.makeText(
                        activity,
                        R.string.keylink_could_not_find_a_suitable_resource,
                        Toast.LENGTH_SHORT
                    ).show()
                KeyLinkError.NO_MILESTONE ->
                    // The search bar contained a milestone (chapter) that could not be found,
                    // e.g., "matthew 55"
                    Toast.makeText(
                        activity,
                        R.string.keylink_could_not_find_a_milestone,
                        Toast.LENGTH_SHORT
                    ).show()
                // A query that isn't a reference is sent to search with the text as submitted,
                // after trimming.
                KeyLinkError.NOT_PARSED ->
                    // The search bar didn't have a valid reference. Navigate to the search page.
                    presenter.goToSearch(m_request.text)
                else -> Log.w(TAG, "Unknown KeyLink error: " + result.second)
            }
        }
    }

    companion object {
        private const val TAG = "SearchBarHandler"
    }
}
