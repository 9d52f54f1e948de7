/*
 * Lets callers attach a selection popup to a word lookup fragment, then size, position and dismiss
 * it.
 */
package com.solvolio.commonlogos.resourcedisplay

import com.solvolio.commonlogos.SelectionActionPopup

interface IWordLookupFragment {
    fun setPopup(popup: SelectionActionPopup)
    fun dismissAllowingStateLoss()
    fun setHeight(height: Int)
    fun setGravity(gravity: Int)
}
