/*
 * Linear layout manager that adds a smooth scroll to a position with an extra offset, handled by
 * CustomLinearSmoothScroller, at a fixed speed set by screen density.
 */
package com.solvolio.workspace

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager

class ScrollLayoutManager(private val context: Context) : LinearLayoutManager(context) {

	fun smoothScrollToPositionWithOffset(position: Int, offset: Int) {
		val smoothScroller = object : CustomLinearSmoothScroller(context, offset) {

			override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
				// Delegates to this layout manager so the scroller knows which way the target
				// lies.
				return this@ScrollLayoutManager.computeScrollVectorForPosition(targetPosition)
			}

			override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
				// Milliseconds per pixel: at 480 dpi this is 75 / 480 ≈ 0.156, so 1000 px takes
				// about 156 ms.
				return 75f / displayMetrics.densityDpi
			}
		}

		smoothScroller.targetPosition = position
		startSmoothScroll(smoothScroller)
	}

	companion object
}
