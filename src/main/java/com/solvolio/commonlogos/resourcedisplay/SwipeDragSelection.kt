package com.solvolio.commonlogos.resourcedisplay

import android.content.Context

/**
* Tracks whether touch drag selection is handled by the resource. An instance is looked up as a
* system service of a context.
*/
class SwipeDragSelection {
    /**
     * Defaults to false until something sets it on the shared instance.
     */
    var touchDragSelectionHandledByResource = false

    companion object {
        @JvmStatic
        fun get(context: Context): SwipeDragSelection? {
            // Returns null when the context does not serve this name or serves an object of
            // another type.
            return context.getSystemService("SwipeDragSelection") as? SwipeDragSelection
        }
    }
}
