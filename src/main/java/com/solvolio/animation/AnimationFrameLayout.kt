/*
 * Same touch gate as AnimationConstraintLayout, on a FrameLayout: while touchEnabled is false,
 * events are intercepted from children and consumed here.
 */
package com.solvolio.animation

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class AnimationFrameLayout : FrameLayout, IAnimatable {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defaultStyle:
                Int) : super(context, attrs, defaultStyle)

    private var touchEnabled = true

    override fun enableTouch() {
        touchEnabled = true
    }

    override fun disableTouch() {
        touchEnabled = false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!touchEnabled) {
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!touchEnabled) {
            // Returning true consumes the event, so it does not reach the parent while disabled.
            return true
        }
        return super.onTouchEvent(event)
    }
}
