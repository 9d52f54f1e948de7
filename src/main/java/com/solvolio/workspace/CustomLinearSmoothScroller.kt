/*
 * Smooth scroller that lands its target shifted horizontally by a fixed offset, then decelerates
 * over a time matched to the straight-line distance.
 */
package com.solvolio.workspace

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.sqrt

open class CustomLinearSmoothScroller(context: Context, private val offset: Int) : LinearSmoothScroller(context) {
    override fun onTargetFound(targetView: View, state: RecyclerView.State, action: RecyclerView.SmoothScroller.Action) {
        // The offset adds to the move the target needs, so with dx 0 and offset 40 the scroll is
        // -40, leaving the view 40 pixels further along.
        val dx = calculateDxToMakeVisible(targetView, horizontalSnapPreference) + offset
        val dy = calculateDyToMakeVisible(targetView, verticalSnapPreference)
        // Straight-line length, e.g. dx 30 and dy 40 give 50.
        val distance = sqrt((dx * dx + dy * dy).toDouble()).toInt()
        val time = calculateTimeForDeceleration(distance)
        // A time of 0 leaves the action unchanged.
        if (time > 0) {
            action.update(-dx, -dy, time, mDecelerateInterpolator)
        }
    }
}
