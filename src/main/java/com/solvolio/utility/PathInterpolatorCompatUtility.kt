/*
 * Builds cubic Bézier interpolators from fixed control points given as (x1, y1, x2, y2), each
 * running from (0,0) to (1,1).
 */
package com.solvolio.utility

import android.view.animation.Interpolator
import androidx.core.view.animation.PathInterpolatorCompat

object PathInterpolatorCompatUtility
{
    fun createElegantArrive(): Interpolator
        = PathInterpolatorCompat.create(0.33f, 0f, 0.15f, 1f)

    fun createElegantLeave(): Interpolator
        = PathInterpolatorCompat.create(0.85f, 0f, 0.65f, 1f)

    fun createElegantMove(): Interpolator
        = PathInterpolatorCompat.create(0.65f, 0f, 0.15f, 1f)
}
