/*
 * Base class for reading plan screens shown as dialogs, built on an AppCompatDialog that closes
 * when the user touches outside it. onViewCreated binds the toolbar and the loading spinner from
 * the layout, so the layout must contain both ids and subclasses must call super first. The back
 * button is hooked only between onResume and onPause. Errors appear as a short toast showing the
 * message.
 */
package com.solvolio.commonlogos.readingplan.view

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.Toolbar
import com.solvolio.architecture.LargeDialogFragmentBase
import com.solvolio.architecture.ToolbarManager
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.readingplan.viewinterface.ICommonView

open class DialogBaseFragment : LargeDialogFragmentBase(), ICommonView {
    private lateinit var loadingProgress: ProgressBar
    protected lateinit var toolbarManager: ToolbarManager

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AppCompatDialog(requireActivity(), theme)
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbarManager = ToolbarManager(toolbar, requireActivity())
        // Both lateinit fields must be set here before onResume or progressBarVisible runs, or
        // reading them throws UninitializedPropertyAccessException.
        loadingProgress = view.findViewById<View>(R.id.            loading_progress) as ProgressBar
    }

    override fun onResume() {
        super.onResume()
        toolbarManager.configureBackButton()
    }

    override fun onPause() {
        super.onPause()
        toolbarManager.unconfigureBackButton()
    }

    override fun showError(msg: String) {
        Log.w(TAG, "Error occurred showing Reading Plan view")
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Requests must come in pairs: two calls with true and then one with false leave the count at
     * 1, so the bar stays shown until the second false.
     */
    private var progressVisibleCounter = 0
    override fun progressBarVisible(visible: Boolean) {
        // Several callers may request the progress bar; it stays visible while any request is open
        progressVisibleCounter += if (visible) 1 else -1
        // The count changes on the calling thread, and only the visibility update is posted to the
        // UI thread; nothing is shown or hidden while the fragment has no activity.
        activity?.runOnUiThread { loadingProgress.visibility = if (progressVisibleCounter > 0) View.VISIBLE else View.GONE }
    }

    protected fun showHomeAsUp(homeAsUp: Boolean, useXinsteadOfBackArrow: Boolean = true, navigateUp: () -> Unit) {
        // The kebab flag is always false for dialogs.
        toolbarManager.showHomeAsUp(homeAsUp, useXinsteadOfBackArrow, false, navigateUp)
    }

    companion object {
        private const val TAG = "DialogBaseFragment"
    }
}
