/*
 * onMeasured either runs the callback at once, if a layout pass has already seen a non-zero
 * measured size, or stores it for onLayout to run once.
 */
package com.solvolio.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Editor view that reports when it has first been measured and consumes touches while disabled.
 */
class WorkspaceEditorView : ConstraintLayout {

    /**
     * Set only once, so the callback never fires a second time.
     */
    private var measured = false

    private var measuredCallback: () -> Unit = {}

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defaultStyle: Int = 0)
            : super(context, attrs, defaultStyle)

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {

        // Runs before super.onLayout, so the callback sees the measured size before the children
        // are positioned.
        if (!measured && measuredWidth > 0 && measuredHeight > 0) {
            measured = true
            measuredCallback()
        }

        super.onLayout(changed, left, top, right, bottom)
    }

    fun onMeasured(callback: () -> Unit) {
        if (measured) {
            callback()
        } else {
            // Only one pending callback is held, and a later call before measurement replaces an
            // earlier one.
            measuredCallback = callback
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returning true while disabled takes every touch away from the children.
        return if(isEnabled) super.onInterceptTouchEvent(ev) else true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if(isEnabled) super.onTouchEvent(event) else true
    }
}
