/*
 * Animates RecyclerView item updates: removed items slide up by their own height and fade out,
 * horizontally moved items slide back from their old spot, and added items grow and fade in from
 * nothing. The animate callbacks only queue holders, and animateMove also shifts the view to its
 * old position first. runPendingAnimations then starts every queued animation in one pass and
 * empties the queues. Moves wait 250 ms when a remove animated or none were queued, and adds wait
 * 275 ms. Change animations are not run.
 */
package com.solvolio.workspace

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.solvolio.utility.PathInterpolatorCompatUtility

class ScaleAppearAnimator : DefaultItemAnimator() {

	override fun animateRemove(holder: ViewHolder): Boolean {
		pendingRemoves.add(holder)
		return true
	}

	override fun animateAdd(holder: ViewHolder): Boolean {
		pendingAdds.add(holder)
		return true
	}

	override fun animateMove(holder: ViewHolder,
			fromX: Int, fromY: Int, toX: Int, toY: Int): Boolean {
		val view = holder.itemView
		// Any translation left from an earlier move counts toward the start point, so an
		// interrupted slide goes on from where the view is on screen.
		val originalFromX = fromX + holder.itemView.translationX.toInt()
		endAnimation(holder)
		val deltaX = toX - originalFromX
		var startAnimations = false
		if (deltaX != 0) {
			startAnimations = true
			// Shifts the view back so it first shows at its old spot; e.g. fromX 0 and toX 200
			// give translationX -200, which runPendingAnimations brings to 0. Only X is animated;
			// the Y values are just stored.
			view.translationX = -deltaX.toFloat()
			ViewCompat.setElevation(view, 1f)
		} else {
			dispatchMoveFinished(holder)
		}
		pendingMoves.add(MoveInfo(holder, originalFromX, fromY, toX, toY))

		return startAnimations
	}

	override fun animateChange(oldHolder: ViewHolder, newHolder: ViewHolder,
			fromLeft: Int, fromTop: Int, toLeft: Int, toTop: Int): Boolean {
		return false
	}

	override fun runPendingAnimations() {
		// Remove
		var afterRemoveAnimate = pendingRemoves.isEmpty()
		for (holder in pendingRemoves) {
			// A view already fully transparent gets no exit animation, is reported removed at once
			// and does not count as animated.
			if (holder.itemView.alpha == 0f) {
				dispatchRemoveFinished(holder)
				continue
			}

			afterRemoveAnimate = true

			val removeY = ObjectAnimator.ofFloat(
				holder.itemView,
				View.TRANSLATION_Y,
				holder.itemView.translationY,
				holder.itemView.translationY - holder.itemView.height
			).apply {
				interpolator = PathInterpolatorCompatUtility.createElegantMove()
				duration = 375
			}

			// Slide and fade end together: 375 ms of travel, and a 50 ms delay plus 325 ms of
			// fade.
			val removeAlpha = ObjectAnimator.ofFloat(
				holder.itemView, View.ALPHA, 1f, 0f
			).apply {
				interpolator = PathInterpolatorCompatUtility.createElegantMove()
				duration = 325
				startDelay = 50
			}

			AnimatorSet().apply {
				play(removeY)
					.with(removeAlpha)
				// The view is reset before the holder goes back for reuse.
				addListener(object : AnimatorListenerAdapter() {
					override fun onAnimationEnd(animation: Animator) {
						holder.itemView.alpha = 1f
						holder.itemView.translationY = 0f
						dispatchRemoveFinished(holder)
					}
				})
				start()
			}
		}

		// Move
		for (moveInfo in pendingMoves) {
			moveInfo.holder.itemView.let { view ->

				val deltaX = moveInfo.toX - moveInfo.fromX
				if (deltaX != 0) {
					// ViewCompat.animate returns the same animator for a view, so the block below
					// times and starts this translation.
					ViewCompat.animate(view).translationX(0f)
						.withEndAction { dispatchMoveFinished(moveInfo.holder) }
				}

				ViewCompat.animate(view).apply {
					duration = 375
					if (afterRemoveAnimate) {
						startDelay = 250
					}
					interpolator = PathInterpolatorCompatUtility.createElegantLeave()
				}.start()
			}
		}

		// Add
		for (holder in pendingAdds) {
			holder.itemView.apply {
				// Hidden before the 275 ms set delay so the item does not show at full size before
				// it grows; its fade then ends at 275 + 75 + 392 = 742 ms.
				alpha = 0f

				val state = ObjectAnimator.ofFloat(
					holder.itemView, View.SCALE_X, 0f, 1f
				).apply {
					interpolator = PathInterpolatorCompatUtility.createElegantMove()
					duration = 416
				}

				val expandY = ObjectAnimator.ofFloat(
					holder.itemView, View.SCALE_Y, 0f, 1f
				).apply {
					interpolator = PathInterpolatorCompatUtility.createElegantMove()
					duration = 416
				}

				val stateUpdate = ObjectAnimator.ofFloat(
					holder.itemView, View.ALPHA, 0f, 1f
				).apply {
					interpolator = PathInterpolatorCompatUtility.createElegantMove()
					duration = 392
					startDelay = 75
				}

				AnimatorSet().apply {
					play(state)
						.with(expandY)
						.with(stateUpdate)
					startDelay = 275
					addListener(object : AnimatorListenerAdapter() {
						override fun onAnimationEnd(animation: Animator) {
							dispatchAddFinished(holder)
						}
					})
					start()
				}

			}
		}

		// Each animator keeps its own holder reference, so the queues can be emptied for the next
		// pass.
		pendingAdds.clear()
		pendingRemoves.clear()
		pendingMoves.clear()
	}

	/**
	 * Running animators are not tracked: these do nothing, and isRunning always reports false.
	 */
	override fun endAnimation(item: ViewHolder) {}

	override fun endAnimations() {}

	override fun isRunning(): Boolean = false

	private val pendingAdds = ArrayList<ViewHolder>()
	private val pendingRemoves = ArrayList<ViewHolder>()
	private val pendingMoves = ArrayList<MoveInfo>()

	/**
	 * fromX already includes any translationX left on the view when animateMove ran.
	 */
	data class MoveInfo(
			val holder: ViewHolder,
			val fromX: Int,
			val fromY: Int,
			val toX: Int,
			val toY: Int
	)
}
