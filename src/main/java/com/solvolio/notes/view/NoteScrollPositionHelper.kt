package com.solvolio.notes.view

import android.graphics.Rect
import androidx.core.widget.NestedScrollView
import com.solvolio.commonlogos.view.EditLogosRichText

/**
 * Helper class for calculating the position to scroll the NestedScrollView.
 */
class NoteScrollPositionHelper (
    val noteScrollView: NestedScrollView,
    val richTextBodyField: EditLogosRichText,
) {
    /**
     * Determine if the cursor is hidden.
     *
     * @return True if it is above the top or below the bottom of the screen.
     */
    fun isCursorHidden(): Boolean {
        // Offsets are in scroll-view content coordinates, so they are compared against scrollY,
        // the top of the visible window.
        val cursorOffsetInScrollView = getCursorOffsetInScrollView()
        if (noteScrollView.scrollY > cursorOffsetInScrollView) {
            return true
        }
        // The cursor counts as hidden once its distance below the visible top exceeds the viewport
        // height; a cursor exactly on the bottom edge still counts as visible.
        if (cursorOffsetInScrollView - noteScrollView.scrollY > noteScrollView.height){
            return true
        }
        return false
    }

    /**
     * Calculate the position to scroll the NestedScrollView to.
     *
     * @return The position to scroll to
     */
    fun getPositionToScrollTo(): Int {
        val offset = getCursorOffsetInScrollView()
        val scrollViewHalf = noteScrollView.height/2
        val lineHeight = getLineHeight()
        // Centres the cursor line in the viewport, e.g. offset 1200, height 800, line 40 gives
        // 1200 - 400 + 20 = 820. The result can be negative near the top.
        return offset - scrollViewHalf + lineHeight/2
    }

    /**
     * Calculate the cursor offset from the top of the NestedScrollView.
     *
     * @return The cursor offset in the NestedScrollView
     */
    private fun getCursorOffsetInScrollView(): Int {
        val rect = Rect()
        richTextBodyField.editorDisplay.getCursorRect(rect)
        // The cursor rect is relative to the editor's content area, so the field's top and top
        // padding are added; the line's vertical centre is used.
        return richTextBodyField.top + richTextBodyField.paddingTop + rect.centerY()
    }

    /**
     * Calculate the height of the current line in the rich text field
     *
     * @return The height of the line
     */
    private fun getLineHeight(): Int {
        val rect = Rect()
        richTextBodyField.editorDisplay.getCursorRect(rect)
        return rect.height()
    }
}
