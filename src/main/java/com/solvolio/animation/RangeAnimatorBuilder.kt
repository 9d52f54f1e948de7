/*
 * Builds an AnimatorSet in which each added animator runs over a percentage slice of one total
 * duration. The base animator is played with the full duration, and each with call schedules
 * another animator alongside it by setting its start delay and length. build hands out the set
 * once, and after that any further with or build call throws.
 */
package com.solvolio.animation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator

class RangeAnimatorBuilder(val baseAnimator: Animator, duration: Long) {
    /**
     * The default base is a 0-to-1 ValueAnimator that spans the duration.
     */
    constructor(duration: Long) : this(ValueAnimator.ofInt(0, 1), duration)

    private val set = AnimatorSet()
    private val totalDuration = duration
    private val builder: AnimatorSet.Builder
    private var built = false

    init {
        baseAnimator.duration = duration
        builder = set.play(baseAnimator)
    }

    fun with(animator: Animator, range: IntRange): RangeAnimatorBuilder {
        if (range.first < 0) {
            throw IllegalArgumentException("Range first must be greater than or equal to 0")
        }
        if (range.first > 100) {
            throw IllegalArgumentException("Range first must be less than or equal to 100")
        }
        if (range.last < 0) {
            throw IllegalArgumentException("Range last must be greater than or equal to 0")
        }
        if (range.last > 100) {
            throw IllegalArgumentException("Range last must be less than or equal to 100")
        }
        if (range.last < range.first) {
            throw IllegalArgumentException("Range last must be greater than range first")
        }

        if (built) {
            throw IllegalStateException("Build already called")
        }

        // Range values are percentages of the total set duration
        val startDelay = (totalDuration * range.first) / 100L
        // Example: with a total of 1000 ms, range 20..50 gives a delay of 200 and a duration of
        // 500 - 200 = 300. Integer division truncates, and a range such as 30..30 gives a duration
        // of 0.
        val animationDuration = ((totalDuration * range.last) / 100L) - startDelay
        animator.startDelay = startDelay
        animator.duration = animationDuration
        builder.with(animator)
        return this
    }

    fun build(): AnimatorSet {
        if (built) {
            throw IllegalStateException("Build already called")
        } else {
            built = true
        }

        return set
    }
}
