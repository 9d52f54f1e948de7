/*
 * Lambda shortcuts for Animator listeners; each call adds a new listener alongside any existing
 * ones and returns the same Animator, so calls can be chained.
 */
package com.solvolio.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

fun Animator.onAnimationEnd(callback: (Animator) -> Unit): Animator {
    addListener(
        object : AnimatorListenerAdapter() {
            // Also runs after cancel(), since Animator ends a cancelled animation.
            override fun onAnimationEnd(animation: Animator) {
                callback(animation)
            }
        }
    )
    return this
}

fun Animator.onAnimationStart(callback: (Animator) -> Unit): Animator {
    addListener(
        object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                callback(animation)
            }
        }
    )
    return this
}
