/*
 * Maps each NoteColor value to a color resource id and turns that id into a color int through the
 * application context. getColor goes through getColorResource, so both use the single lookup table
 * in colorMap.
 */
package com.solvolio.notes.model

import androidx.core.content.ContextCompat
import com.lansavio.notesapi.v1.models.NoteColor
import com.solvolio.commonlogos.R
import com.solvolio.utility.android.ApplicationUtility

object NotesToolColorUtil {
    /**
     * Each of the 32 listed NoteColor values has its own entry, and any value not listed falls
     * through to the default in getColorResource.
     */
    private val colorMap: Map<NoteColor, Int> = mapOf(
        NoteColor.DARKGRAY to R.color.note_icon_color_darkgray,
        NoteColor.GRAY to R.color.note_icon_color_gray,
        NoteColor.LIGHTGRAY to R.color.note_icon_color_lightgray,
        NoteColor.PALEGRAY to R.color.note_icon_color_palegray,
        NoteColor.DARKRED to R.color.note_icon_color_darkred,
        NoteColor.RED to R.color.note_icon_color_red,
        NoteColor.LIGHTRED to R.color.note_icon_color_lightred,
        NoteColor.PALERED to R.color.note_icon_color_palered,
        NoteColor.DARKORANGE to R.color.note_icon_color_darkorange,
        NoteColor.ORANGE to R.color.note_icon_color_orange,
        NoteColor.LIGHTORANGE to R.color.note_icon_color_lightorange,
        NoteColor.PALEORANGE to R.color.note_icon_color_paleorange,
        NoteColor.DARKYELLOW to R.color.note_icon_color_darkyellow,
        NoteColor.YELLOW to R.color.note_icon_color_yellow,
        NoteColor.LIGHTYELLOW to R.color.note_icon_color_lightyellow,
        NoteColor.PALEYELLOW to R.color.note_icon_color_paleyellow,
        NoteColor.DARKGREEN to R.color.note_icon_color_darkgreen,
        NoteColor.GREEN to R.color.note_icon_color_green,
        NoteColor.LIGHTGREEN to R.color.note_icon_color_lightgreen,
        NoteColor.PALEGREEN to R.color.note_icon_color_palegreen,
        NoteColor.DARKBLUE to R.color.note_icon_color_darkblue,
        NoteColor.BLUE to R.color.note_icon_color_blue,
        NoteColor.LIGHTBLUE to R.color.note_icon_color_lightblue,
        NoteColor.PALEBLUE to R.color.note_icon_color_paleblue,
        NoteColor.DARKPURPLE to R.color.note_icon_color_darkpurple,
        NoteColor.PURPLE to R.color.note_icon_color_purple,
        NoteColor.LIGHTPURPLE to R.color.note_icon_color_lightpurple,
        NoteColor.PALEPURPLE to R.color.note_icon_color_palepurple,
        NoteColor.DARKVIOLET to R.color.note_icon_color_darkviolet,
        NoteColor.VIOLET to R.color.note_icon_color_violet,
        NoteColor.LIGHTVIOLET to R.color.note_icon_color_lightviolet,
        NoteColor.PALEVIOLET to R.color.note_icon_color_paleviolet
    )

    /**
     * Resolves the resource against the application context rather than one passed in, so callers
     * need no Context of their own; the resource id from getColorResource is handed straight to
     * ContextCompat.getColor.
     */
    fun getColor(noteColor: NoteColor): Int {
        return ContextCompat.getColor(ApplicationUtility.getApplicationContext(), getColorResource(noteColor))
    }

    // Returns 0 for colors without a mapped resource
    fun getColorResource(noteColor: NoteColor): Int {
        return colorMap[noteColor] ?: 0
    }
}
