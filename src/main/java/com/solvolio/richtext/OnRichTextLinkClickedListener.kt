package com.solvolio.richtext

import android.util.Log

/**
 * Default listener that declines every link click, so subclasses override only the gestures they
 * handle.
 */
open class OnRichTextLinkClickedListener {

    /**
     * Called when link is clicked.
     * @param link
     * @return true to consume click event
     */
    open fun onLinkClicked(link: RichTextData): Boolean {
        // Returning false leaves the click unconsumed, so the default handling still runs.
        Log.w(TAG, "${link.javaClass} link click is not handled at this time")
        return false
    }

    /**
     * Called when link is long clicked.
     *
     * @param link
     * @return true to consume click event
     */
    open fun onLinkLongClicked(link: RichTextData): Boolean {
        Log.w(TAG, "${link.javaClass} link long-click is not handled at this time")
        return false
    }

    companion object {
        private const val TAG = "OnRTLinkClickedListener"
    }
}
