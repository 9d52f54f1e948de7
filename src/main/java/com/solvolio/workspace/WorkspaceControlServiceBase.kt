package com.solvolio.workspace

import android.annotation.SuppressLint
import android.content.Context

import kotlin.jvm.JvmStatic

/**
 * Receives the scroll and tap events that show or hide the workspace controls; the instance is
 * looked up as a system service of the [Context].
 */
abstract class WorkspaceControlServiceBase {

    companion object {
        @JvmStatic
        @SuppressLint("WrongConstant")
        fun get(context: Context): WorkspaceControlServiceBase? {
            // A system service with this name must be registered on the context, otherwise the
            // lookup returns null. The cast fails if a service of another type is registered under
            // the name.
            return context.getSystemService("WorkspaceControlService") as WorkspaceControlServiceBase?
        }
    }

    /**
     * distance is in pixels. Positive values request hiding the controls and negative values
     * request showing them.
     */
    abstract fun sendVerticalScrollEvent(distance: Int)

    abstract fun sendSingleTap()

}
