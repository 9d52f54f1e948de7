/*
 * Base class for the prayer screens, which share a toolbar, a loading spinner and
 * swipe-to-refresh. onViewCreated finds these views and then has the subclass set up the toolbar.
 * While resumed, the fragment is registered with PrayerChanges so that subclasses hear about list
 * edits. On pause it stops listening, saves if the subclass set changed, and hides the keyboard.
 * Moving between screens goes through the parent fragment as an IPrayersControllerFragment.
 */
package com.solvolio.commonlogos.prayers.view

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.prayers.model.PrayerChanges
import com.solvolio.commonlogos.prayers.viewinterface.IErrorDisplayer
import com.solvolio.commonlogos.prayers.viewinterface.IPrayersControllerFragment
import com.solvolio.utility.android.ContextUtility
import com.solvolio.utility.android.WindowUtility

abstract class BaseFragment : Fragment(), IErrorDisplayer {
    /**
     * Subclasses set this after an edit; onPause calls saveChanges only while it is true.
     */
    protected var changed = false
    private val TAG = this::class.java.name
    private lateinit var toolbar: Toolbar
    private lateinit var progressBar: ProgressBar
    private lateinit var swipeToRefresh: SwipeRefreshLayout
    private var canNavigateUp = false
    private lateinit var navigateUp: () -> Unit

    /**
     * Every subclass layout must contain the toolbar, loading_progress and swipe_refresh_layout
     * ids, because the lateinit fields are filled here and used later.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        toolbar = view.findViewById(R.id.toolbar)
        progressBar = view.findViewById(R.id.loading_progress)
        swipeToRefresh = view.findViewById(R.id.swipe_refresh_layout)

        // This runs after the toolbar field is set, so subclasses can call getToolbar or
        // showHomeAsUp from initializeToolbar.
        initializeToolbar(getToolbar())

        swipeToRefresh.setOnRefreshListener {
            refresh()
            // The spinner is cleared as soon as refresh returns, so any slow work in refresh does
            // not keep it visible.
            swipeToRefresh.isRefreshing = false
        }
    }

    override fun onResume() {
        super.onResume()

        PrayerChanges.addObserver(this::changeObserver)
    }

    override fun onPause() {
        super.onPause()

        PrayerChanges.removeObserver(this::changeObserver)

        if (changed)
            // Saving happens on every pause that follows an edit, including navigation and leaving
            // the app.
            saveChanges()

        activity?.let {
            WindowUtility.hideSoftKeyboard(it, it.window)
        }
    }

    /**
     * This can be called from any thread; the UI work is posted to the activity's UI thread, and
     * nothing happens if the fragment is detached.
     */
    override fun showError() {
        Log.w(TAG, "Error occurred showing view")
        activity?.runOnUiThread {
            progressBarVisible(false)
            // updateSettings is false so that the error screen is not kept as the screen to
            // restore.
            showScreen(PrayersScreenType.PRAYER_ERROR, updateSettings = false)
        }
    }

    fun progressBarVisible(visible: Boolean) {
        progressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The parent must implement IPrayersControllerFragment; with any other parent this hard cast
     * throws, unlike the safe cast in showScreen.
     */
    val worksheetSectionId: String get() {
        return (parentFragment as IPrayersControllerFragment).getWorksheetSectionId()
    }

    protected fun showHomeAsUp(homeAsUp: Boolean, navigateUp: () -> Unit) {
        canNavigateUp = homeAsUp

        if (homeAsUp) {
            getToolbar().setNavigationIcon(R.drawable.ic_arrow_back_white_24dp)
        }

        else {
            getToolbar().navigationIcon = null
        }

        // The icon is tinted with the theme's toolbarIconColor using MODULATE, and nothing is
        // tinted when the icon was cleared.
        context?.let { ctx ->
            val color = ContextUtility.obtainStyledColorAttribute(ctx, R.attr.toolbarIconColor)
            getToolbar().navigationIcon?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.MODULATE)
        }

        getToolbar().setNavigationOnClickListener { navigateUp() }
        this.navigateUp = navigateUp
    }

    /**
     * If the parent is not a controller, the safe cast makes this call do nothing.
     */
    protected fun showScreen(screenType: PrayersScreenType, prayerListId: String? = null, parentId: String? = null, navigatedFromId: String? = null, updateSettings: Boolean = true) {
        (parentFragment as? IPrayersControllerFragment)?.goToScreen(screenType, prayerListId, parentId, navigatedFromId, updateSettings)
    }

    fun getToolbar() = toolbar

    protected abstract fun initializeToolbar(toolbar: Toolbar)
    protected abstract fun changeObserver(prayerListId: String, prayerId: String?)
    protected abstract fun refresh()
    protected abstract fun saveChanges()
}
