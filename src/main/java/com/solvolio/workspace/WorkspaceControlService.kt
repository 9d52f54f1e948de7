/*
 * Shows and hides the attached top and bottom workspace control views in response to vertical
 * scrolls, single taps and direct show and hide calls, and passes paging toggles on to one
 * attached pager. Touch listeners built in the companion feed a GestureDetector. Its callbacks
 * look the service up through the Context and call sendVerticalScrollEvent or sendSingleTap. These
 * choose showControls or hideControls, which build one animator set over every attached control.
 * The start callback sets animating and blocks touch, and the end callback commits
 * controlsVisible, restores touch and broadcasts the change; further triggers are ignored while
 * animating is true.
 */
package com.solvolio.workspace

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.solvolio.animation.IAnimatable
import com.solvolio.animation.RangeAnimatorBuilder
import com.solvolio.animation.onAnimationEnd
import com.solvolio.animation.onAnimationStart
import com.solvolio.architecture.Subscription
import com.solvolio.architecture.SubscriptionOfT
import com.solvolio.utility.PathInterpolatorCompatUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.view.IWorkspaceViewPager

import kotlin.math.roundToInt

import kotlin.jvm.JvmStatic

class WorkspaceControlService: WorkspaceControlServiceBase() {

    companion object {
        @JvmStatic
        @SuppressLint("WrongConstant")
        fun get(context: Context?): WorkspaceControlService? {
            // A null context gives null, and a null service stays null through the nullable cast,
            // but a registered service of another type would throw ClassCastException.
            return context?.getSystemService("WorkspaceControlService") as
                WorkspaceControlService?
        }

        private fun createGestureDetector(context: Context, scrollEnabled: () -> Boolean, tapEnabled: () -> Boolean):
                GestureDetector {
            // Both callbacks return false, so the detector never reports a gesture as handled. The
            // service is looked up on every event, so events are dropped while none is registered.
            return GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                    // distanceY is the previous position minus the current one, so a finger moving
                    // up gives a positive value, which sendVerticalScrollEvent treats as a hide
                    // request.
                    if (scrollEnabled()) {
                        get(context)?.sendVerticalScrollEvent(distanceY.roundToInt())
                    }
                    return false
                }

                override fun onSingleTapConfirmed(e: MotionEvent?): Boolean {
                    if (tapEnabled()) {
                        get(context)?.sendSingleTap()
                    }
                    return false
                }
            })
        }

        /**
         * Creates an [OnTouchListener] that passes scroll and tap gestures on to the
         * [WorkspaceControlService]; touches are never consumed.
         */
        @JvmStatic
        fun createTouchListener(context: Context, scrollEnabled: Boolean, tapEnabled: Boolean):
                OnTouchListener {
            // The Boolean flags are captured once in constant lambdas; use the lambda overload
            // when enablement must change after the listener is built.
            val gestureDetector = createGestureDetector(
                context,
                { scrollEnabled },
                { tapEnabled }
            )
            return OnTouchListener { _: View, event: MotionEvent ->
                gestureDetector.onTouchEvent(event)
                // Returning false leaves the event unconsumed, so the view still handles it after
                // the detector has seen it.
                false
            }
        }

        @JvmStatic
        fun createTouchListener(context: Context, scrollEnabled: () -> Boolean, tapEnabled: () -> Boolean):
                OnTouchListener {
            val gestureDetector = createGestureDetector(context, scrollEnabled, tapEnabled)
            // Same as the Boolean overload, except the lambdas are evaluated on each gesture.
            return OnTouchListener { _: View, event: MotionEvent ->
                gestureDetector.onTouchEvent(event)
                false
            }
        }
    }

    /**
     * True from the animator set's start callback until its end callback. While it is set, every
     * show or hide trigger returns early, and controlsVisible still holds the state from before
     * the animation.
     */
    private var animating = false
    private var pager: IWorkspaceViewPager? = null
    private val topControls = mutableListOf<View>()
    private val bottomControls = mutableListOf<View>()
    /**
     * Committed visibility, changed only when an animation ends or by restoreState; it starts as
     * true.
     */
    private var controlsVisible = true

    fun enablePaging() {
        pager?.enablePaging()
    }

    fun disablePaging() {
        pager?.disablePaging()
    }

    /**
     * A negative distance shows hidden controls only if its magnitude is at least 50, and a
     * positive one hides visible controls only if it is at least 30. For example, -40 is ignored,
     * -60 shows, 30 hides, and 0 falls into the else branch and is ignored.
     */
    override fun sendVerticalScrollEvent(distance: Int) {
        if (animating) {
            return
        }
        if (distance < 0) {
            if (Math.abs(distance) < 50) {
                return
            }
            if (controlsVisible) {
                return
            }
            showControls()
        } else {
            if (distance < 30) {
                return
            }
            if (!controlsVisible) {
                return
            }
            hideControls()
        }
    }

    override fun sendSingleTap() {
        if (animating) {
            return
        }
        if (controlsVisible) {
            hideControls()
        } else {
            showControls()
        }
    }

    /**
     * While animating, this returns the target state rather than the committed one, because
     * controlsVisible only changes when the animation ends.
     */
    fun showingControls(): Boolean {
        return initializeVisible()
    }

    fun show() {
        if (animating || controlsVisible) {
            return
        }
        showControls()
    }

    fun hide() {
        if (animating || !controlsVisible) {
            return
        }
        hideControls()
    }

    /**
     * The view is first snapped without animation to the pose matching initializeVisible. A
     * control attached mid-animation therefore starts at the pose the running animation is heading
     * to, although it is not part of that animator set.
     */
    fun attachTopControl(view: View): Subscription {
        initializeTopControl(view, this.initializeVisible())
        topControls.add(view)
        return SubscriptionOfT(topControls, view)
    }

    fun attachBottomControl(view: View): Subscription {
        initializeBottomControl(view, this.initializeVisible())
        bottomControls.add(view)
        return SubscriptionOfT(bottomControls, view)
    }

    /**
     * Only one pager is held, and attaching replaces the previous one. Unsubscribing any returned
     * subscription clears whichever pager is attached at that time.
     */
    fun attachPager(pager: IWorkspaceViewPager): Subscription {
        this.pager = pager
        return object : Subscription() {
            override fun unsubscribe() {
                this@WorkspaceControlService.pager = null
            }
        }
    }

    fun saveState(bundle: Bundle) {
        bundle.putBoolean("ControlsVisible", controlsVisible)
    }

    /**
     * A missing key defaults to visible. The controls are snapped to the restored pose without
     * animation, and only when the restored value differs from the current one.
     */
    fun restoreState(bundle: Bundle) {
        val existing = controlsVisible
        controlsVisible = bundle.getBoolean("ControlsVisible", true)
        if (existing != controlsVisible) {
            for (control in topControls) {
                initializeTopControl(control, controlsVisible)
            }
            for (control in bottomControls) {
                initializeBottomControl(control, controlsVisible)
            }
        }
    }

    private fun initializeVisible(): Boolean {
        if (animating) {
            return !controlsVisible
        } else {
            return controlsVisible
        }
    }

    private fun initializeTopControl(control: View, visible: Boolean) {
        if (visible) {
            initializeTopMenuVisible(control)
        } else {
            initializeTopMenuHidden(control)
        }
    }

    private fun initializeBottomControl(control: View, visible: Boolean) {
        if (visible) {
            initializeBottomMenuVisible(control)
        } else {
            initializeBottomMenuHidden(control)
        }
    }

    /**
     * Every attached control goes into one builder, so all of them move together. controlsVisible
     * stays true until the end callback, which is why initializeVisible and
     * notifyAnimatingControlsBegin read it inverted during the animation.
     */
    private fun hideControls() {
        val builder = createBuilder()
        for (control in topControls) {
            withHideTopMenu(builder, control)
        }
        for (control in bottomControls) {
            withHideBottomMenu(builder, control)
        }
        val animatorSet = builder.build()
        animatorSet.onAnimationStart {
            disableTouch(topControls, bottomControls)
            animating = true
            notifyAnimatingControlsBegin()
        }
        animatorSet.onAnimationEnd {
            controlsVisible = false
            animating = false
            enableTouch(topControls, bottomControls)
            notifyShowingControlsChanged()
        }
        animatorSet.start()
    }

    /**
     * Mirror of hideControls using the show animations, ending with controlsVisible set to true.
     */
    private fun showControls() {
        val builder = createBuilder()
        for (control in topControls) {
            withShowTopMenu(builder, control)
        }
        for (control in bottomControls) {
            withShowBottomMenu(builder, control)
        }
        val animatorSet = builder.build()
        animatorSet.onAnimationStart {
            disableTouch(topControls, bottomControls)
            animating = true
            notifyAnimatingControlsBegin()
        }
        animatorSet.onAnimationEnd {
            controlsVisible = true
            animating = false
            enableTouch(topControls, bottomControls)
            notifyShowingControlsChanged()
        }
        animatorSet.start()
    }

    /**
     * Only controls implementing IAnimatable are affected; plain views keep receiving touches
     * during the animation.
     */
    private fun disableTouch(vararg controls: List<View>) {
        controls.forEach {
            it.filterIsInstance<IAnimatable>().forEach(IAnimatable::disableTouch)
        }
    }

    private fun enableTouch(vararg controls: List<View>) {
        controls.forEach {
            it.filterIsInstance<IAnimatable>().forEach(IAnimatable::enableTouch)
        }
    }

    private fun createBuilder(): RangeAnimatorBuilder {
        // A fresh builder for each transition, so animators from an earlier transition are never
        // carried into the next one.
        return RangeAnimatorBuilder(250)
    }

    private fun withShowTopMenu(builder: RangeAnimatorBuilder, control: View) {
        withShowMenu(builder, control, 0f)
    }

    private fun withHideTopMenu(builder: RangeAnimatorBuilder, control: View) {
        // The target is control.y minus its height, where y already includes the current
        // translation. For example, a bar at top 0 with height 120 and no translation slides to
        // -120, while the same bar at top 40 slides to -80.
        withHideMenu(builder, control, control.y - control.height)
    }

    private fun withShowBottomMenu(builder: RangeAnimatorBuilder, control: View) {
        withShowMenu(builder, control, 0f)
    }

    private fun withHideBottomMenu(builder: RangeAnimatorBuilder, control: View) {
        // A bottom control slides down by its own height, for example to 96 for a 96 px bar,
        // wherever it sits.
        withHideMenu(builder, control, control.height.toFloat())
    }

    private fun initializeTopMenuHidden(control: View) {
        control.alpha = 0f
        // Uses the same formula as withHideTopMenu and reads the current y, so it includes any
        // translation already applied.
        control.translationY = control.y - control.height
    }

    private fun initializeTopMenuVisible(control: View) {
        control.alpha = 1f
        control.translationY = 0f
    }

    private fun initializeBottomMenuHidden(control: View) {
        control.alpha = 0f
        control.translationY = control.height.toFloat()
    }

    private fun initializeBottomMenuVisible(control: View) {
        control.alpha = 1f
        control.translationY = 0f
    }

    private fun withShowMenu(builder: RangeAnimatorBuilder, control: View, y: Float) {
        // Translation starts from the current translationY, so a partly moved control animates
        // from where it is; alpha always restarts at 0 whatever its current value.
        val translateY = ObjectAnimator.ofFloat(control, View.TRANSLATION_Y, control.translationY, y).apply {
            interpolator = PathInterpolatorCompatUtility.createElegantArrive()
        }
        builder.with(translateY, IntRange(0, 100))
        val alpha = ObjectAnimator.ofFloat(control, View.ALPHA, 0f, 1f).apply {
            interpolator = PathInterpolatorCompatUtility.createElegantArrive()
        }
        // Alpha gets the range 25..100 while translation gets 0..100, so the fade-in is placed
        // later than the slide; the hide path gives both 0..100.
        builder.with(alpha, IntRange(25, 100))
    }

    private fun withHideMenu(builder: RangeAnimatorBuilder, control: View, y: Float) {
        val translateY = ObjectAnimator.ofFloat(control, View.TRANSLATION_Y, control.translationY, y).apply {
            interpolator = PathInterpolatorCompatUtility.createElegantLeave()
        }
        builder.with(translateY, IntRange(0, 100))
        val alpha = ObjectAnimator.ofFloat(control, View.ALPHA, 1f, 0f).apply {
            interpolator = PathInterpolatorCompatUtility.createElegantLeave()
        }
        builder.with(alpha, IntRange(0, 100))
    }

    private fun notifyAnimatingControlsBegin() {
        // controlsVisible still holds the old state here, so its negation is the state being
        // animated to.
        val intent = Intent("WorkspaceControlService.ANIMATING_CONTROLS").apply {
            putExtra("WorkspaceControlService.EXTRA_ANIMATING_TO_SHOW_CONTROLS", !controlsVisible)
        }
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).sendBroadcast(intent)
    }

    private fun notifyShowingControlsChanged() {
        // Sent after controlsVisible is updated, so the extra carries the new committed state.
        val intent = Intent("WorkspaceControlService.SHOWING_CONTROLS_CHANGED").apply {
            putExtra("WorkspaceControlService.EXTRA_SHOWING_CONTROLS", controlsVisible)
        }
        LocalBroadcastManager.getInstance(ApplicationUtility.getApplicationContext()).sendBroadcast(intent)
    }

}
