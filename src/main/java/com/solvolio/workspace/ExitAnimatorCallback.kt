package com.solvolio.workspace

import android.animation.Animator

import com.solvolio.commonlogos.CommonLogosServices

/**
 * Runs on every call regardless of which animator finished, so it can be shared as a single
 * instance.
 */
internal object ExitAnimatorCallback: (Animator) -> Unit {
    override fun invoke(animator: Animator) {
        // The workspace editor has animated out, so mark it as hidden.
        CommonLogosServices.getWorkspaceManager().setWorkspaceEditorVisible(false)
    }
}
