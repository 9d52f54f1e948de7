/*
 * A ConstraintLayout that hosts the workspace pager, blocks touches while disabled and joins
 * shared enter and exit animations. Both build methods attach visibility, enabled-state and
 * WorkspaceControlService show or hide callbacks to the builder's base animator. They then hand
 * the same builder to each pager child that childrenOfType returns for the animating interface.
 * Save and restore carry the visibility and enabled state those callbacks set, and animateBounce
 * uses the same enabled flag to lock input during its pulse.
 */
package com.solvolio.view

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.animation.ObjectAnimator
import android.animation.ValueAnimator

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import com.solvolio.animation.onAnimationEnd
import com.solvolio.animation.onAnimationStart
import com.solvolio.animation.RangeAnimatorBuilder
import com.solvolio.commonlogos.R
import com.solvolio.utility.PathInterpolatorCompatUtility
import com.solvolio.workspace.WorkspaceControlService

import kotlin.ranges.IntRange

class WorkspaceView : ConstraintLayout, IWorkspaceAnimatingView {
    /**
     * Bound in onFinishInflate, so neither build method may run before inflation completes.
     */
    private lateinit var workspaceViewPager: ViewPager

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        workspaceViewPager = findViewById(R.id.workspaceViewPager)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Returning true while disabled takes the gesture from every child, and onTouchEvent then
        // consumes it, so no touch reaches the pager mid-transition.
        if (!isEnabled) {
            return true
        }

        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) {
            return true
        }

        return super.onTouchEvent(event)
    }

    override fun buildEnterAnimation(builder: RangeAnimatorBuilder) {
        // Shown before the first frame so entering content is visible while it animates; input
        // stays off until the base animator ends.
        builder.baseAnimator.onAnimationStart {
            visibility = View.VISIBLE

            WorkspaceControlService.get(context)?.show()
        }
        builder.baseAnimator.onAnimationEnd {
            isEnabled = true
        }

        val animatingChildren = workspaceViewPager.childrenOfType(workspaceAnimatingViewClass)
        for (animatingChild in animatingChildren) {
            animatingChild.buildEnterAnimation(builder)
        }
    }

    override fun buildExitAnimation(builder: RangeAnimatorBuilder) {
        // Input is cut at the start so no touch lands on leaving content; the view leaves layout
        // only once the base animator finishes.
        builder.baseAnimator.onAnimationStart {
            isEnabled = false

            WorkspaceControlService.get(context)?.hide()
        }
        builder.baseAnimator.onAnimationEnd {
            visibility = View.GONE
        }

        val animatingChildren = workspaceViewPager.childrenOfType(workspaceAnimatingViewClass)
        for (animatingChild in animatingChildren) {
            animatingChild.buildExitAnimation(builder)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()

        bundle.putParcelable("com.solvolio.view.WorkspaceView:SuperState", super.onSaveInstanceState())

        // Only VISIBLE counts as active; INVISIBLE and GONE are both saved as inactive.
        val active = visibility == View.VISIBLE
        bundle.putBoolean("com.solvolio.view.WorkspaceView:Active", active)

        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state is Bundle) {
            super.onRestoreInstanceState(state.getParcelable("com.solvolio.view.WorkspaceView:SuperState"))

            // A bundle without the flag defaults to active, so the view comes back visible and
            // enabled.
            val active = state.getBoolean("com.solvolio.view.WorkspaceView:Active", true)

            if (active) {
                visibility = View.VISIBLE
                isEnabled = true
            }
            else {
                visibility = View.GONE
                isEnabled = false
            }
        }
    }

    fun animateBounce() {
        var baseAnimator = ValueAnimator.ofInt(0, 1)
        baseAnimator.onAnimationStart {
            setEnabled(false)
        }
        // The total covers both 400 ms phases. Scale goes from 1 to 0.9 over 0–400 ms, then, after
        // its 400 ms delay, from 0.9 back to 1 over 400–800 ms.
        var builder = RangeAnimatorBuilder(baseAnimator, duration = 2 * 400L)

       builder.with(ObjectAnimator.ofFloat(this, View.SCALE_X, 1f, 0.9f).setDuration(400L), IntRange(0, 100))
           .with(ObjectAnimator.ofFloat(this, View.SCALE_Y, 1f, 0.9f).setDuration(400L), IntRange(0, 100))
           .with(ObjectAnimator.ofFloat(this, View.SCALE_X, 0.9f, 1f).setDuration(400L).apply {
               startDelay = 400L
           }, IntRange(0, 100))
           .with(ObjectAnimator.ofFloat(this, View.SCALE_Y, 0.9f, 1f).setDuration(400L).apply {
               startDelay = 400L
           }, IntRange(0, 100))

        val animator = builder.build()
        // Re-enabling hangs on the built animator, while disabling was hooked to the base
        // animator's start.
        animator.onAnimationEnd {
            setEnabled(true)
        }

        animator.interpolator = PathInterpolatorCompatUtility.createElegantArrive()
        animator.start()
    }

    companion object {
        private val workspaceAnimatingViewClass = IWorkspaceAnimatingView::class.java
    }
}
