/*
 * A ConstraintLayout whose touch input can be switched off through IAnimatable; while disabled, it
 * swallows every touch before its children or its own handling see it.
 */
package com.solvolio.animation

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

class AnimationConstraintLayout : ConstraintLayout, IAnimatable {
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defaultStyle:
                Int) : super(context, attrs, defaultStyle)

    /**
     * Starts true, so touches pass as normal until disableTouch is called.
     */
    private var touchEnabled = true

    override fun enableTouch() {
        touchEnabled = true
    }

    override fun disableTouch() {
        touchEnabled = false
    }

    /**
     * Returning true while disabled steals the gesture, so no child receives it.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!touchEnabled) {
            return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!touchEnabled) {
            return true
        }
        return super.onTouchEvent(event)
    }
}
