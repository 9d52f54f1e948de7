/*
 * A ViewPager that limits swiping to one or two fingers and stands aside while a resource drag
 * selection is active. With SINGLE_FINGER every gesture can reach the pager; with TWO_FINGERS only
 * events carrying exactly two pointers do. Both touch overrides share this gating and replay a
 * secondary pointer's down or up as a primary down or up, so the base class can start or finish a
 * drag on it. setPagingMode has to be called before the first touch, since pagingMode is lateinit
 * and has no initial value.
 */
package com.solvolio.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

import com.solvolio.commonlogos.resourcedisplay.SwipeDragSelection

class WorkspaceViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs), IWorkspaceViewPager {

    enum class PagingMode {
        SINGLE_FINGER,
        TWO_FINGERS
    }

    private lateinit var pagingMode: WorkspaceViewPager.PagingMode

    /**
     * Checked only in onInterceptTouchEvent. When false, the pager never steals gestures from its
     * children, but touches already routed to it still pass through onTouchEvent.
     */
    private var pagingEnabled: Boolean = true

    override fun enablePaging() {
        pagingEnabled = true
    }

    override fun disablePaging() {
        pagingEnabled = false
    }

    fun setPagingMode(mode: PagingMode) {
        pagingMode = mode
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        var handledTouchEvent = false

        // Read on every event; when the resource reports that it owns the drag, the pager returns
        // false and leaves the gesture alone.
        val handledByResource = SwipeDragSelection.get(context)?.touchDragSelectionHandledByResource ?: false

        if ((pagingMode == PagingMode.SINGLE_FINGER || event.pointerCount == 2) && !handledByResource) {
            try {
                val action = (event.action and  MotionEvent.ACTION_MASK)
                if (action == MotionEvent.ACTION_POINTER_UP) {
                    // Turn the pointer up event into an up event.
                    val upEvent = MotionEvent.obtain(event.downTime, event.eventTime, MotionEvent.ACTION_UP, event.x, event.y, event.metaState)
                    // The new event takes event.x and event.y, which are the first pointer's
                    // coordinates, not the lifted finger's.
                    handledTouchEvent = super.onTouchEvent(upEvent)
                }
                else {
                    handledTouchEvent = super.onTouchEvent(event)
                }

                // Keep going in case the up event does nothing to the view pager.
                if (!handledTouchEvent) {
                    handledTouchEvent = super.onTouchEvent(event)
                }
            }
            catch (e: IllegalArgumentException) {
                // The base class can throw IllegalArgumentException for some pointer orderings;
                // the event is logged and reported as unhandled.
                Log.i("WorkspaceViewPager", "Fingers released in opposite order than initially put down")
            }
        }

        return handledTouchEvent
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Returns before any gating, so children keep the whole gesture.
        if (!pagingEnabled) {
            return false
        }

        var handledTouchEvent = false

        val handledByResource = SwipeDragSelection.get(context)?.touchDragSelectionHandledByResource ?: false

        // In TWO_FINGERS mode, a one-finger drag has pointerCount 1 and is never intercepted. When
        // the second finger lands, its ACTION_POINTER_DOWN is replayed as ACTION_DOWN so the base
        // class begins tracking.
        if ((pagingMode == PagingMode.SINGLE_FINGER || event.pointerCount == 2) && !handledByResource) {
            try {
                val action = (event.action and  MotionEvent.ACTION_MASK)
                if (action == MotionEvent.ACTION_POINTER_DOWN) {
                    // Turn the pointer down event into a down event.
                    val downEvent = MotionEvent.obtain(event.downTime, event.eventTime, MotionEvent.ACTION_DOWN, event.x, event.y, event.metaState)
                    handledTouchEvent = super.onInterceptTouchEvent(downEvent)
                }
                else {
                    handledTouchEvent = super.onInterceptTouchEvent(event)
                }

                // Keep going in case the down event does nothing to the view pager.
                if (!handledTouchEvent) {
                    handledTouchEvent = super.onInterceptTouchEvent(event)
                }
            }
            catch (e: IllegalArgumentException) {
                Log.i("WorkspaceViewPager", "Fingers released in opposite order than initially put down")
            }
        }

        return handledTouchEvent
    }

    companion object {

    }
}
