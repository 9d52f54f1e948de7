/*
 * Adapter for a grid of note indicator shapes. Each cell layers a tinted background image, a light
 * or dark foreground image and a selection mark, all read from the shared NoteIconResource items.
 * setNoteIcon seeds the selection without redrawing, setBackgroundSelected moves it and redraws,
 * and changeIconColor retints every item in place and redraws.
 */
package com.solvolio.notes.view

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.lansavio.notesapi.v1.models.NoteIndicator
import com.solvolio.commonlogos.R
import com.solvolio.notes.model.NoteIconResource
import com.solvolio.notes.viewinterface.IIconClickListener

class IconShapeAdapter(private val items: List<NoteIconResource>,
                private val clickListener: IIconClickListener) : BaseAdapter() {

    private var previousSelection: NoteIconResource? = null

    override fun getView(position: Int, contentView: View?, viewgroup: ViewGroup?): View {
        val item = getItem(position)
        val view: View = contentView ?:
                LayoutInflater.from(viewgroup?.context).inflate(R.layout.note_indicator_icon, viewgroup, false)

        val backgroundView: ImageView = view.findViewById(R.id.note_icon_background)
        backgroundView.setImageResource(item.backgroundResource)
        // Items with a HIDDEN indicator ignore their own color and always use
        // notes_no_indicator_color, so changeIconColor does not show on them.
        if (item.noteIndicator != NoteIndicator.HIDDEN)
            backgroundView.setColorFilter(ContextCompat.getColor(view.context, item.color), PorterDuff.Mode.MULTIPLY)
        else
            backgroundView.setColorFilter(ContextCompat.getColor(view.context, R.color.notes_no_indicator_color), PorterDuff.Mode.MULTIPLY)

        val foreground: ImageView = view.findViewById(R.id.note_icon_foreground)
        // Which foreground image is shown follows useLightForeground, which changeIconColor sets
        // for all items at once.
        if (item.useLightForeground)
            foreground.setImageResource(item.foregroundResourceLight)
        else
            foreground.setImageResource(item.foregroundResourceDark)

        val currentlySelected: ImageView = view.findViewById(R.id.icon_selected)
        if (item.currentlySelected)
            currentlySelected.visibility = View.VISIBLE
        else
            currentlySelected.visibility = View.GONE

        view.setOnClickListener{
            clickListener.onIconClicked(item)
        }

        return view
    }

    override fun getItem(position: Int) = items[position]
    override fun getItemId(position: Int) = position.toLong()
    override fun getCount() = items.size

    fun setNoteIcon(noteIndicator: NoteIndicator){
        for (item in items){
            // Marks every match and keeps the last as previousSelection. Nothing is cleared and
            // nothing is redrawn.
            if (item.noteIndicator == noteIndicator){
                item.currentlySelected = true
                previousSelection = item
            }
        }
    }

    fun setBackgroundSelected(noteIconResource: NoteIconResource){
        // Clears the remembered item first, so after this only the new item is flagged, provided
        // no other item was already marked.
        val previousIndex = items.indexOf((previousSelection))
        if (previousIndex != -1)
            items[previousIndex].currentlySelected = false
        // The item must be in items, because otherwise indexOf returns -1 and the next line
        // throws.
        val newIndex = items.indexOf(noteIconResource)
        items[newIndex].currentlySelected = true
        previousSelection = noteIconResource
        notifyDataSetChanged()
    }

    /**
     * Writes the same color and foreground choice into every item, so all shapes share one tint
     * once the grid redraws.
     */
    fun changeIconColor(newColor: Int, useLightForeground: Boolean){
        for (icon in items){
            icon.color = newColor
            icon.useLightForeground = useLightForeground
        }
        notifyDataSetChanged()
    }
}
