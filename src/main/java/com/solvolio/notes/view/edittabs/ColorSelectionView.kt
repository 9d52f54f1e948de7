/*
 * Shows a grid of note colors in shade order and passes taps and back presses to the parent held
 * in textColorSelectionParent. When inflation finishes, it binds the layout and builds an
 * IconColorAdapter with this view as the click listener. It marks dark gray as the selected color
 * and wires the toolbar's navigation button to goBack. It also maps between resolved color ints
 * and NoteColorResource entries by resolving each resource against the context.
 */
package com.solvolio.notes.view.edittabs

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.GridView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.lansavio.notesapi.v1.models.NoteColor
import com.solvolio.commonlogos.databinding.NoteEditColorSelectionBinding
import com.solvolio.notes.model.NoteColorResource
import com.solvolio.notes.model.NoteIcon
import com.solvolio.notes.view.IconColorAdapter
import com.solvolio.notes.viewinterface.IColorClickListener

class ColorSelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), IColorClickListener {

    private lateinit var textColorGridView: GridView
    /**
     * The host must set this before the user taps a color or the back button, or the lateinit
     * access throws.
     */
    lateinit var textColorSelectionParent: ITextColorSelectionParent
    private lateinit var colorAdapter: IconColorAdapter
    private lateinit var colorsInOrder: List<NoteColorResource>
    private lateinit var toolbar: Toolbar

    interface ITextColorSelectionParent {
        fun onColorClick(noteColorResource: NoteColorResource)
        fun goBack()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        val binding = NoteEditColorSelectionBinding.bind(this)
        textColorGridView = binding.textColorGrid
        setUpColorGrid(NoteColor.DARKGRAY)

        toolbar = binding.textColorToolbar
        toolbar.setNavigationOnClickListener { view: View? -> textColorSelectionParent.goBack() }
    }

    /**
     * The argument is a string resource id, and the call only works once onFinishInflate has
     * assigned toolbar.
     */
    fun setTitle(title: Int) {
        toolbar.setTitle(title)
    }

    /**
     * This depends on colorAdapter, so calling it before inflation finishes throws.
     */
    fun updateCurrentColor(noteColorResource: NoteColorResource) {
        colorAdapter.setBackgroundSelected(noteColorResource)
    }

    /**
     * The adapter calls this because setUpColorGrid passed this view as its listener, and the pick
     * goes straight to the parent.
     */
    override fun onColorClick(noteColorResource: NoteColorResource) {
        textColorSelectionParent.onColorClick(noteColorResource)
    }

    private fun setUpColorGrid(colorDefault: NoteColor) {
        colorsInOrder = NoteIcon.getColorResourcesInShadeOrder()
        colorAdapter = IconColorAdapter(colorsInOrder, this, true)
        colorAdapter.setBackgroundSelected(colorDefault)
        textColorGridView.adapter = colorAdapter
    }

    /**
     * Scans in shade order and returns the first entry whose resolved int equals color, or null if
     * none matches. If two resources resolve to the same int, the earlier one wins.
     */
    fun getNoteColorResourceForColor(color: Int): NoteColorResource? {
        var i = 0
        val colorsInOrderSize = colorsInOrder.size
        while (i < colorsInOrderSize) {
            if (color == getColorForNoteColorResource(colorsInOrder[i])) {
                return colorsInOrder[i]
            }
            i++
        }
        return null
    }

    fun getColorForNoteColorResource(noteColorResource: NoteColorResource): Int {
        return ContextCompat.getColor(context, noteColorResource.colorResource)
    }

}
