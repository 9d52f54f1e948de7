package com.solvolio.architecture

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

object ViewUtil {

    /**
     * Recursively copy visibility setting and text fields
     * Does not affect layout.  Be sure to call measure and layout
     * to render
     */
    fun copyValues(from: ViewGroup, to: ViewGroup) {
        // need to handle the container view
        if (from.id == to.id) {
            to.visibility = from.visibility
        }

        for (i in 0 until from.childCount) {
            val srcChild = from.getChildAt(i)
            // findViewById searches the whole destination tree, so the first view with a matching
            // id is updated, and views without ids can match each other.
            val destChild = to.findViewById<View>(srcChild.id)

            if (destChild != null) {
                destChild.visibility = srcChild.visibility

                if (srcChild is TextView && destChild is TextView) {
                    destChild.text = srcChild.text
                }
            }

            if (srcChild is ViewGroup) {
                // Recurses with the root destination, not a matching child, so nested views are
                // looked up from the top again.
                copyValues(srcChild, to)
            }
        }

    }
}
