/*
 * When invoked, adds the fragment's enter animator alongside the builder's animation, then starts
 * the whole set.
 */
package com.solvolio.workspace

import android.animation.AnimatorSet

internal class OpenLayoutsModalAction(
	private val fragment: WorkspaceLayoutsFragment,
	private val builder: AnimatorSet.Builder,
	private val animatorSet: AnimatorSet) : () -> Unit {

	override fun invoke() {
		val animator = fragment.createEnterAnimator()
		builder.with(animator)
		animatorSet.start()
	}
}
