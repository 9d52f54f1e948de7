/*
 * Adapter for a grid of note colors. Each cell tints a box with its item's color and shows a
 * checkmark when that item's currentlySelected flag is set. Selection lives on the shared item
 * objects, and previousSelection remembers the last one so the NoteColorResource overload can
 * unmark it before marking the next.
 */
package com.solvolio.notes.view

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.lansavio.notesapi.v1.models.NoteColor
import com.solvolio.commonlogos.R
import com.solvolio.notes.model.NoteColorResource
import com.solvolio.notes.viewinterface.IColorClickListener

class IconColorAdapter(private val items: List<NoteColorResource>,
                       private val clickListener: IColorClickListener,
                       private val stretchVertically: Boolean = false) : BaseAdapter() {

    private var previousSelection: NoteColorResource? = null

    override fun getView(position: Int, contentView: View?, viewGroup: ViewGroup?): View {
        val item = getItem(position)
        // A recycled contentView is reused as is. The lines below overwrite its tint, height,
        // checkmark and listener, so nothing from its old position carries over.
        val view: View = contentView ?:
                LayoutInflater.from(viewGroup?.context).inflate(R.layout.note_style_color, viewGroup, false)
        val colorView: ImageView = view.findViewById(R.id.color_box)
        val checkmark: ImageView = view.findViewById(R.id.color_selected)

        colorView.setColorFilter(ContextCompat.getColor(view.context, item.colorResource), PorterDuff.Mode.MULTIPLY)

        // Four rows share the parent's height
        if (stretchVertically) {
            // Uses the parent's current height: a 400 px parent gives 100 px cells, and a parent
            // not yet laid out (height 0) gives 0.
            val height = viewGroup!!.height
            view.layoutParams.height = height / 4
        }

        if (item.currentlySelected)
            checkmark.visibility = View.VISIBLE
        else
            checkmark.visibility = View.GONE

        view.setOnClickListener{
            clickListener.onColorClick(item)
        }

        return view
    }

    override fun getItem(position: Int) = items[position]
    override fun getItemId(position: Int) = position.toLong()
    override fun getCount() = items.size

    fun setBackgroundSelected(noteColor: NoteColor){
        for (item in items){
            // Marks every match and keeps the last one as previousSelection. It clears nothing and
            // does not redraw, so it suits setting the first state before drawing.
            if (item.noteColor == noteColor){
                item.currentlySelected = true
                previousSelection = item
            }
        }
    }

    fun setBackgroundSelected(noteColorResource: NoteColorResource){
        val previousIndex = items.indexOf((previousSelection))
        if (previousIndex != -1)
            items[previousIndex].currentlySelected = false
        // The item must be in items, because otherwise indexOf returns -1 and the next line
        // throws.
        val newIndex = items.indexOf(noteColorResource)
        items[newIndex].currentlySelected = true
        previousSelection = noteColorResource
        notifyDataSetChanged()
    }
}
