/*
 * Makes route dialogs created through this factory use LogosControllerDialogFragment as their
 * controller dialog.
 */
package com.solvolio.commonlogos.audio.cast

import androidx.mediarouter.app.MediaRouteControllerDialogFragment
import androidx.mediarouter.app.MediaRouteDialogFactory

class LogosMediaRouteDialogFactory : MediaRouteDialogFactory() {
    override fun onCreateControllerDialogFragment(): MediaRouteControllerDialogFragment {
        return LogosControllerDialogFragment()
    }
}
