/*
 * Turns a DialogFragment into a full-screen modal. onCreate picks the full-screen style, onStart
 * stretches the window to match its parent and puts the system bars in low-profile mode, and
 * onViewCreated applies the animation held in dialogAnimationStyle.
 */
package com.solvolio.architecture

import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.fragment.app.DialogFragment

import com.solvolio.commonlogos.R

/**
 * Base class for full screen modal dialog fragments
 */
open class LargeDialogFragmentBase : DialogFragment() {

    /**
     * Set this before the view is created, because it is only read in onViewCreated.
     */
    var dialogAnimationStyle = R.style.SlideUpDownDialogAnimation

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.attributes?.windowAnimations = dialogAnimationStyle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog)
    }

    override fun onStart() {
        super.onStart()
        val window: Window?  = dialog?.window
        window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
        )
        view?.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE
    }
}
