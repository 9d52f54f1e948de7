/*
 * Base fragment that provides slide-in animators and a way to run code once its view has been laid
 * out. onViewCreated registers a one-shot layout listener. On the first layout pass, that listener
 * positions the view, marks the fragment visible and runs any callback queued through onVisible.
 * The animators read the view's width or height, which only hold real sizes after that layout
 * pass.
 */
package com.solvolio.workspace

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import com.solvolio.animation.onAnimationStart
import com.solvolio.utility.PathInterpolatorCompatUtility

open class WorkspaceSlideAnimationFragment : Fragment() {
    open fun slideLeftAnimator(): Animator {
        // Starts one full view width to the right and ends at 0 over 333 ms; for example, a
        // 1080-pixel-wide view moves from 1080 to 0. requireView throws if the view is gone.
        val animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, requireView().width.toFloat(), 0.0f)
                .setDuration(defaultDuration)
        animator.interpolator = PathInterpolatorCompatUtility.createElegantArrive()
        return animator.onAnimationStart {
            view?.translationY = 0.0f
            view?.visibility = View.VISIBLE
        }
    }

    open fun slideRightAnimator(): Animator {
        // Mirrors slideLeftAnimator, starting one width to the left.
        val animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, -requireView().width.toFloat(), 0.0f)
                .setDuration(defaultDuration)
        animator.interpolator = PathInterpolatorCompatUtility.createElegantArrive()
        return animator.onAnimationStart {
            view?.translationY = 0.0f
            view?.visibility = View.VISIBLE
        }
    }

    open fun createEnterAnimator(): Animator {
        // With a duration of 0, this jumps into place. The start action first moves the view one
        // height down and makes it visible.
        val animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, requireView().height.toFloat(), 0.0f).setDuration(0)
        animator.interpolator = PathInterpolatorCompatUtility.createElegantArrive()
        return animator.onAnimationStart {
            view?.let {  it.translationY = it.height.toFloat() }
            view?.visibility = View.VISIBLE
        }
    }

    open fun initializeViewPosition(view: View, savedInstanceState: Bundle?) {
        // Only a new view is pushed down by its own height; a restored view keeps its position.
        if (savedInstanceState == null) {
            view.translationY = view.height.toFloat()
        }
    }

    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener removes itself first, so this runs once per view. The stored callback is
        // cleared before it runs, so it cannot fire twice.
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            view.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            initializeViewPosition(view, savedInstanceState)
            visible = true

            val callback = callback
            this.callback = {}
            callback()
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        visible = false
    }

    private var visible = false
    private var callback: () -> Unit = {}

    /**
     * Runs the callback at once if the layout pass has happened. Otherwise it stores the callback,
     * replacing any earlier pending one.
     */
    fun onVisible(newCallback: () -> Unit) {
        if (visible) {
            newCallback()
        } else {
            this.callback = newCallback
        }
    }

    private val defaultDuration = 333L
}
