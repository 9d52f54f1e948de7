/*
 * Slides this fragment's root view in and out by its own height along Y, or by its own width along
 * X when animateUpDown is false, using animators with a 333 ms duration. onViewCreated waits for
 * the first layout pass so the size is known, then moves the view off-screen unless state is being
 * restored, marks it visible and runs the callback queued by onVisible. onDestroyView clears the
 * visible flag, so callbacks queue again until the next view is laid out.
 */
package com.solvolio.workspace

import android.animation.Animator
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import androidx.fragment.app.Fragment
import com.solvolio.animation.onAnimationEnd
import com.solvolio.animation.onAnimationStart
import com.solvolio.navigation.Screen
import com.solvolio.utility.PathInterpolatorCompatUtility

/**
 * Key of the Screen parcelable that onCreate reads from the arguments.
 */
private const val SCREEN_ARGUMENT_NAME = "Screen"

open class WorkspaceAnimationFragment : Fragment() {

    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    private var visible: Boolean = false
    private var callback: () -> Unit = {}

    private val defaultDuration: Long = 333


    var animateUpDown: Boolean = true

    open fun createEnterAnimator(): Animator {
        // The travel distance is the view's own size: a 600 px tall view starts 600 px down and
        // moves to 0. requireView throws when there is no view.
        val (property, from) = if (animateUpDown) Pair(
            View.TRANSLATION_Y,
            requireView().height.toFloat()
        ) else Pair(
            View.TRANSLATION_X,
            requireView().width.toFloat()
        )
        return ObjectAnimator.ofFloat(view, property, from, 0f).apply {
            duration = defaultDuration
            interpolator = PathInterpolatorCompatUtility.createElegantArrive()
        }.onAnimationStart {
            // Sets the start offset before making the view visible, so it appears from off-screen
            // rather than at its resting spot.
            if (animateUpDown)
                view?.translationY = from
            else view?.translationX = from
            view?.visibility = View.VISIBLE
        }
    }

    open fun createExitAnimator(): Animator {
        val (property, to) = if (animateUpDown) Pair(
            View.TRANSLATION_Y,
            requireView().height.toFloat()
        ) else Pair(
            View.TRANSLATION_X,
            requireView().width.toFloat()
        )
        return ObjectAnimator.ofFloat(view, property, 0f, to).apply {
            duration = defaultDuration
            interpolator = PathInterpolatorCompatUtility.createElegantLeave()
        }.onAnimationEnd {
            // Hidden once it has slid out; the enter animator makes it visible again in its start
            // callback.
            view?.visibility = View.GONE
        }
    }

    open fun initializeViewPosition(view: View, savedInstanceState: Bundle?) {
        // Move the view off-screen unless restoring a previous state
        if (savedInstanceState == null) {
            if (animateUpDown)
                view.translationY = view.height.toFloat()
            else view.translationX = view.width.toFloat()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When restored, remove the fragment if its screen is not a workspace screen.
        if (savedInstanceState != null) {
            val screen =
                arguments?.getParcelable<Screen>(SCREEN_ARGUMENT_NAME)

            if (screen != null) {
                val screenGroup = hashSetOf(
                    "WorkspaceScreen", "WorkspaceEditorScreen"
                )

                // Matching is by name string, and a screen with any other name removes this
                // fragment without saving state.
                if (!screenGroup.contains(screen.name)) {
                    parentFragmentManager.beginTransaction()
                        .remove(this@WorkspaceAnimationFragment)
                        .commitAllowingStateLoss()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Position the view only after its first layout, then run the pending callback once.
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            // Removing the listener first makes this block run on the first layout pass only.
            view.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
            initializeViewPosition(view, savedInstanceState)
            visible = true
            // Clearing callback before invoking it runs it once; if it calls onVisible again, the
            // new callback runs at once because visible is already true.
            callback.let {
                callback = {}
                it()
            }
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        visible = false
    }

    fun onVisible(newCallback: () -> Unit) {
        if (visible) {
            newCallback()
        } else {
            // Replaces any earlier pending callback, so only the last one registered before layout
            // runs.
            callback = newCallback
        }
    }
}
