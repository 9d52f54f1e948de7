/*
 * Passes a palette title straight to its item view; the presenter keeps the view and context it
 * was built with and does no other work.
 */
package com.solvolio.notes.viewpresenter

import android.content.Context
import com.solvolio.notes.viewinterface.IHighlightStyleParentItemView

class HighlightStyleParentItemPresenter(val view: IHighlightStyleParentItemView, val context: Context) {
    /**
     * Palette names are already localized display titles, so they are shown as given.
     */
    fun loadPaletteTitle(paletteTitle: String) {
        view.setTitle(paletteTitle)
    }
}
