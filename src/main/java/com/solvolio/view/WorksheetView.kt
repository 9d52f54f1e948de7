/*
 * A ConstraintLayout that adds matching enter and exit animators to a RangeAnimatorBuilder and
 * wraps its saved state in a Bundle. Entering scales it from 0.585 to 1 on both axes while fading
 * alpha from 0 to 1, and exiting runs the same values in reverse. Every animator is added with the
 * range 0..100.
 */
package com.solvolio.view

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.solvolio.animation.RangeAnimatorBuilder

class WorksheetView : ConstraintLayout, IWorkspaceAnimatingView
{
    // @JvmOverloads also generates a (context, attrs) form with style 0, which is the signature
    // used for XML inflation.
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defaultStyle: Int = 0) : super(context, attrs, defaultStyle)

    override fun buildEnterAnimation(builder: RangeAnimatorBuilder) {
        val enterAnimScaleX = ObjectAnimator.ofFloat(this, View.SCALE_X, 0.585f, 1f)
        val enterAnimScaleY = ObjectAnimator.ofFloat(this, View.SCALE_Y, 0.585f, 1f)
        val enterAnimAlpha = ObjectAnimator.ofFloat(this, View.ALPHA, 0.0f, 1f)

        builder.with(enterAnimAlpha, 0..100)
                .with(enterAnimScaleX, 0..100)
                .with(enterAnimScaleY, 0..100)
    }

    override fun buildExitAnimation(builder: RangeAnimatorBuilder) {
        val worksheetScaleX = ObjectAnimator.ofFloat(this, View.SCALE_X, 1f, 0.585f)
        val worksheetScaleY = ObjectAnimator.ofFloat(this, View.SCALE_Y, 1f, 0.585f)
        val worksheetAlpha = ObjectAnimator.ofFloat(this, View.ALPHA, 1f, 0f)

        builder.with(worksheetScaleX, 0..100)
                .with(worksheetScaleY, 0..100)
                .with(worksheetAlpha, 0..100)
    }

    // The ConstraintLayout state is nested under a fixed key, and onRestoreInstanceState must read
    // back that same key.
    override fun onSaveInstanceState(): Parcelable? {
        return Bundle().apply {
            putParcelable("com.solvolio.view.WorksheetView:SuperState", super.onSaveInstanceState())
        }
    }

    // Any state that is not a Bundle is ignored, so the superclass restore step is skipped
    // entirely.
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            super.onRestoreInstanceState(state.getParcelable("com.solvolio.view.WorksheetView:SuperState"))
        }
    }

    companion object
    {
    }
}
