package com.solvolio.commonlogos.resourcedisplay

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.SettingsModel
import com.solvolio.digitallibrary.ResourceDisplaySettings
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.WorkspaceControlService

/**
 * This is a class to hide a lot of implementation details for animating layout when the control
 * bar displays and hides.  The parameter getHeight supplies the size that the button bar
 * pushes down the resource pane.
 *
 * @constructor Initializes a newly created instance of the ReadingLayoutAnimator class.
 */

class ReadingLayoutAnimator(val getHeight: () -> Float) {
    private var constraintLayout: ConstraintLayout? = null
    private var resourcePanelDisplay: ResourcePanelDisplay? = null
    private var settingsModel: SettingsModel? = null
    private var controlService: WorkspaceControlService? = null
    private var localBroadcastManager: LocalBroadcastManager? = null
    /**
     * Registered in register and removed in unregister, so broadcasts arrive only between those
     * calls.
     */
    private val controlsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // the control service owns this channel, so we do not have to check key
            when (intent.action) {
                "WorkspaceControlService.ANIMATING_CONTROLS" -> updateLayout(
                    intent.getBooleanExtra(
                        "WorkspaceControlService.EXTRA_ANIMATING_TO_SHOW_CONTROLS",
                        false
                    )
                )
            }
        }
    }

    /**
     * Only the scrolling read view setting changes the margin rule, so other setting changes are
     * ignored.
     */
    private val appSettingsChangedListener =
        SettingsModel.OnAppSettingsChangedListener { settingName ->
            if (settingName == ResourceDisplaySettings.DigitalLibrarySettings.SCROLLING_READ_VIEW.name) {
                updateLayout()
            }
        }

    /**
     * Initializes this ReadingLayoutAnimator instance. This should be called when the containing
     * view is created (i.e. `onCreate` in Activity), regardless of whether it was loaded from
     * saved state or not.
     * @param activity The activity.
     * @param context The activity's context.
     * @param constraintLayout The containing [ConstraintLayout] for a readingPanelDisplayFragment.
     * @param panelDisplay The [resourcePanelDisplay][ResourcePanelDisplay] of [constraintLayout].
     */
    fun initialize(
        activity: Activity,
        context: Context,
        constraintLayout: ConstraintLayout,
        panelDisplay: ResourcePanelDisplay
    ) {
        this.constraintLayout = constraintLayout
        // The control service is looked up with the given context, while the broadcast manager
        // uses the activity.
        controlService = WorkspaceControlService.get(context)
        localBroadcastManager = LocalBroadcastManager.getInstance(activity)
        resourcePanelDisplay = panelDisplay
        settingsModel = LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext())
    }

    /**
     * Registers this ReadingLayoutAnimator instance. This should be called when the containing view
     * is visible to the user (i.e. `onResume()` in Activity).
     */
    fun register() {
        // Before initialize there is nothing to register with, so the call does nothing.
        if (localBroadcastManager == null) {
            return
        }
        val filter = IntentFilter()
        filter.addAction("WorkspaceControlService.ANIMATING_CONTROLS")
        localBroadcastManager?.registerReceiver(controlsReceiver, filter)
        settingsModel?.addOnAppSettingsChangedListener(appSettingsChangedListener)
        // Applies the current control state at once, since broadcasts sent while unregistered were
        // missed.
        updateLayout()
    }

    /**
     * Unregisters this ReadingLayoutAnimator instance. This should be called when the containing view
     * is NOT visible to the user.
     */
    fun unregister() {
        localBroadcastManager?.unregisterReceiver(controlsReceiver)
        settingsModel?.removeOnAppSettingsChangedListener(appSettingsChangedListener)
    }

    /**
     * Updates the layout for whether the controls are currently showing.
     */
    fun updateLayout() {
        // Before initialize there is no control service, so controls count as hidden and the
        // margin is zero.
        val show = controlService?.showingControls() ?: false
        updateLayout(show)
    }

    /**
     * Sets the top margin of the reading layout based on the current isScrollingReadView setting.
     * - When the user has selected Scrolling Read View, the layout is offset by the control bar height while the controls show.
     * - When the user has selected Paginated Read View, no offset is applied.
     */
    fun updateLayout(showingControls: Boolean) {
        if (constraintLayout == null) {
            return
        }
        // Layout params that are not margin params cannot carry a top margin, so the update is
        // skipped.
        val marginLayoutParams = constraintLayout!!.layoutParams as? ViewGroup.MarginLayoutParams
        if (marginLayoutParams == null) {
            return
        }
        // A top offset applies only when controls are showing in scrolling mode; paginated view
        // always gets zero, and the float height is truncated toward zero by toInt.
        val topMargin = if (showingControls && !isPaginated) {
            getHeight()
        } else {
            0f
        }.toInt()
        marginLayoutParams.topMargin = topMargin
        // Reassigning layoutParams makes the view request a new layout; mutating the params object
        // alone would not take effect.
        constraintLayout!!.layoutParams = marginLayoutParams
    }

    /**
     * With no settings model this reads as paginated, so no offset is applied.
     */
    private val isPaginated: Boolean
        get() = !(settingsModel?.getIsScrollingReadView() ?: false)
}
