package com.solvolio.commonlogos.audio.cast

import android.content.Context
import android.os.Bundle
import androidx.mediarouter.app.MediaRouteControllerDialog
import androidx.mediarouter.app.MediaRouteControllerDialogFragment
import androidx.mediarouter.app.NoPlayPauseCastControllerDialog

/**
 * Controller dialog fragment that shows a cast controller dialog without the play/pause button.
 */
class LogosControllerDialogFragment : MediaRouteControllerDialogFragment() {

    override fun onCreateControllerDialog(
        context: Context,
        savedInstanceState: Bundle?
    ): MediaRouteControllerDialog {
        // Returns the variant dialog so the route controller shows no play/pause button.
        return NoPlayPauseCastControllerDialog(context)
    }
}
