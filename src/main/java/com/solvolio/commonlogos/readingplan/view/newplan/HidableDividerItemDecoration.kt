/*
 * Wraps DividerItemDecoration behind a mutable show flag that is read on every draw pass and every
 * layout pass.
 */
package com.solvolio.commonlogos.readingplan.view.newplan

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

/**
 * A divider that can be hidden, for example while a progress row is shown; hidden dividers take no
 * space.
 */
class HidableDividerItemDecoration(var show: Boolean, context: Context, orientation: Int) :
    DividerItemDecoration(context, orientation) {

    /**
     * When show is false nothing is drawn. A change to the flag appears only once the RecyclerView
     * redraws.
     */
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (show)
            super.onDraw(c, parent, state)
    }

    /**
     * Offsets must follow the flag too, or a hidden divider would still reserve its height. A
     * change needs a new layout pass, for example invalidateItemDecorations, to move the items.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (show)
            super.getItemOffsets(outRect, view, parent, state)
        else
            outRect.setEmpty()
    }
}
