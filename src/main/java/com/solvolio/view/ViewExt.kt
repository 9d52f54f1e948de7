/*
 * Wraps View.startDragAndDrop with defaults of a NoDragShadowBuilder, no local state and no flags,
 * so callers may pass only the clip data.
 */
package com.solvolio.view

import android.content.ClipData
import android.view.View
import com.solvolio.commonlogos.view.NoDragShadowBuilder

fun View.startDragAndDropCompat(data: ClipData?,
                                shadowBuilder: View.DragShadowBuilder = NoDragShadowBuilder(),
                                myLocalState: Any? = null,
                                flags: Int = 0) {
    startDragAndDrop(data, shadowBuilder, myLocalState, flags)
}
