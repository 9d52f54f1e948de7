/*
 * The bar's visibility is driven by show and hide, which share one main-looper Handler and one
 * hide Runnable, so at most one automatic hide is ever pending. makeToast climbs from the given
 * view to the first ancestor whose type bottomLayoutParams supports, inflates the bar against it,
 * and adds it there still GONE. A bar stays invisible until show is called; for a toast, hide also
 * detaches it. The close button goes through hide before the close listener, so the listener
 * always sees the bar already hidden.
 */
package com.solvolio.architecture

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.solvolio.commonlogos.R
import com.solvolio.utility.android.ContextUtility
import com.solvolio.workspace.WorkspaceControlService
import com.solvolio.workspace.model.WorkspaceManager

/**
 * A bar with a message and a close button (layout logos_messagebar) at the bottom of a view. It is
 * either part of a layout, or made by [makeToast]; a toast's bar hides itself after a while
 * unless shown with autoHide false, and leaves its parent when hidden.
 */
class LogosMessagebar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Runs only after a close button click, never on an automatic hide or a direct call to hide.
     */
    private var closeListener: (() -> Unit)? = null
    /**
     * Set only by makeToast; it gives show its default autoHide and makes hide remove the bar from
     * its parent.
     */
    private var isToast = false
    private val hideRunnable = Runnable { hide() }
    /**
     * Bound to the main looper, so the delayed hide changes the view on the UI thread.
     */
    private val hideHandler = Handler(Looper.getMainLooper())

    override fun onFinishInflate() {
        super.onFinishInflate()
        // If the inflated layout has no close button, the safe call skips wiring and nothing can
        // invoke closeListener.
        findViewById<View>(R.id.messagebar_close_x)?.setOnClickListener {
            hide()
            closeListener?.invoke()
        }
    }

    fun setText(text: CharSequence) {
        findViewById<TextView>(R.id.messagebar_text)?.text = text
    }

    /**
     * Called after the close button has hidden the bar.
     */
    fun setCloseListener(listener: () -> Unit) {
        closeListener = listener
    }

    fun setHeightOverride(height: Int) {
        val params = layoutParams
        // Zero and negative heights, which include MATCH_PARENT and WRAP_CONTENT, are ignored, as
        // is a bar that has no layout params yet.
        if (height > 0 && params != null) {
            params.height = height
            // Assigning the params back is what requests a new layout; changing the height field
            // alone would not.
            layoutParams = params
        }
    }

    /**
     * JvmOverloads gives Java callers a show() with no argument, which auto-hides only for toasts.
     */
    @JvmOverloads
    fun show(autoHide: Boolean = isToast) {
        // Cancelling first restarts the timer: shown at 0 ms and again at 2000 ms, a toast hides
        // at 5500 ms, not 3500 ms.
        hideHandler.removeCallbacks(hideRunnable)
        visibility = View.VISIBLE
        // Raises the bar above its siblings, so a FrameLayout or RelativeLayout host draws it on
        // top.
        bringToFront()
        if (autoHide) {
            hideHandler.postDelayed(hideRunnable, TOAST_DURATION_MILLIS)
        }
    }

    fun hide() {
        hideHandler.removeCallbacks(hideRunnable)
        visibility = View.GONE
        // A hidden toast leaves the view tree, so repeated makeToast calls do not pile up GONE
        // bars in the host.
        if (isToast) {
            (parent as? ViewGroup)?.removeView(this)
        }
    }

    companion object {
        private const val TOAST_DURATION_MILLIS = 3500L

        /**
         * A bar at the bottom of the activity's content; call [show] to show it.
         */
        fun makeToast(context: Context, message: CharSequence, showCloseButton: Boolean = true): LogosMessagebar {
            // When the context leads to no activity, content is null, so no host is found and the
            // bar comes back attached to nothing.
            val content = ContextUtility.getActivity(context)?.findViewById<ViewGroup>(android.R.id.content)
            return makeToast(content, context, message, null, showCloseButton)
        }

        /**
         * A bar at the bottom of parent (or of the nearest ancestor that can place it there, or of
         * the activity's content when parent is null). In a worksheet section away from the top
         * it keeps clear of the workspace controls while they show.
         */
        fun makeToast(
            parent: ViewGroup?,
            context: Context,
            message: CharSequence,
            worksheetSectionId: String? = null,
            showCloseButton: Boolean = true
        ): LogosMessagebar {
            val host = findHost(parent)
            // Inflating against host with attachToRoot false gives the bar layout params of the
            // host's type, holding the layout's own height, without adding it yet; with no host
            // the params are null.
            val bar = LayoutInflater.from(context).inflate(R.layout.logos_messagebar, host, false) as LogosMessagebar
            bar.isToast = true
            // Starts hidden, so the caller must call show to see it.
            bar.visibility = View.GONE
            bar.setText(message)
            bar.findViewById<View>(R.id.messagebar_close_x)?.visibility = if (showCloseButton) View.VISIBLE else View.GONE

            if (host != null) {
                // The height from the layout is kept, falling back to WRAP_CONTENT, while the
                // width is always full.
                val params = bottomLayoutParams(host, bar.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT)
                if (params != null) {
                    // All three conditions must hold; for example, with controls showing and the
                    // section not at the top, the bar is lifted by the themed
                    // workspaceControlHeight.
                    if (worksheetSectionId != null &&
                        WorkspaceControlService.get(context)?.showingControls() == true &&
                        WorkspaceManager.getWorksheetSectionPosition(worksheetSectionId) != WorkspaceManager.SectionPosition.TOP
                    ) {
                        params.bottomMargin = ContextUtility.obtainStyledIntegerDimension(context, R.attr.workspaceControlHeight)
                    }
                    // Added last, so the bar is the host's newest child.
                    host.addView(bar, params)
                }
            }
            return bar
        }

        /**
         * Walks from parent up the chain, e.g. from a LinearLayout to the FrameLayout holding it;
         * a null parent or no supporting ancestor gives null.
         */
        private fun findHost(parent: ViewGroup?): ViewGroup? {
            var view: ViewGroup? = parent
            while (view != null) {
                // Only the host's type matters for this test, so the height passed here makes no
                // difference.
                if (bottomLayoutParams(view, ViewGroup.LayoutParams.WRAP_CONTENT) != null) {
                    return view
                }
                view = view.parent as? ViewGroup
            }
            return null
        }

        /**
         * Full-width layout params that put a child at the bottom of host, or null if host can't.
         */
        private fun bottomLayoutParams(host: ViewGroup, height: Int): ViewGroup.MarginLayoutParams? {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            return when (host) {
                is FrameLayout -> FrameLayout.LayoutParams(width, height, Gravity.BOTTOM)
                is CoordinatorLayout -> CoordinatorLayout.LayoutParams(width, height).apply { gravity = Gravity.BOTTOM }
                is ConstraintLayout -> ConstraintLayout.LayoutParams(width, height).apply {
                    // Pinning the bottom, start and end to the parent keeps the bar at the bottom
                    // across the full width.
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                }
                is RelativeLayout -> RelativeLayout.LayoutParams(width, height).apply { addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) }
                else -> null
            }
        }
    }
}
