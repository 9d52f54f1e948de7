/*
 * Shows a ring image briefly at a touch point inside a FrameLayout. The showing flag lets only one
 * cue run at a time. showAt adds the image and starts the animation. The listener removes the
 * image and clears the flag when the animation ends, and finish does the same at once.
 */
package com.solvolio.commonlogos

import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import com.solvolio.sharedresourcedisplay.R
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.LengthUtility

/**
 * Shows a brief ring animation at a touch point as visual feedback.
 */
internal class VisualCue (val container: FrameLayout)
{
    var showing = false

    val image: ImageView = ImageView(container.context).apply {
        setImageResource(R.drawable.visual_cue_ring)
    }

    val listener = object : Animation.AnimationListener {
        override fun onAnimationEnd(animation: Animation) {
            container.removeView(image)
            showing = false
        }
        override fun onAnimationRepeat(animation: Animation) {}
        override fun onAnimationStart(animation: Animation) {}
    }

    val animation = AnimationUtils.loadAnimation(
        ApplicationUtility.getApplicationContext(),
        R.anim.visual_cue_anim).apply {
        setAnimationListener(listener) }

    fun showAt(x: Int, y: Int, marginPx: Int) {
        // A call while a cue is running is ignored rather than restarting the animation.
        if (showing) {
            return
        }
        showing = true
        container.addView(image,
            FrameLayout.LayoutParams(
                IMAGE_SIZE_PX, IMAGE_SIZE_PX
            ).apply {
                // Centres the image horizontally on x, shifted by marginPx. For a 300 px image,
                // x=500 and marginPx=0 give a left margin of 350. Vertically, the point sits a
                // quarter of the way down the image.
                leftMargin = x - IMAGE_SIZE_PX / 2 + marginPx
                topMargin = y - IMAGE_SIZE_PX / 4
            }
        )
        image.startAnimation(animation)
    }

    fun finish() {
        // Resets the animation and clears the flag directly, so a later showAt works without
        // waiting for onAnimationEnd.
        animation.reset()
        container.removeView(image)
        showing = false
    }

    companion object {
        val IMAGE_SIZE_PX = LengthUtility.scaleDipToPx(100)
    }
}
