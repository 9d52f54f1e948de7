/*
 * A history entry for the notes reading panel that can be written to a ParametersDictionary and
 * rebuilt from it. The panel arguments pass through NotesAppCommand in both directions: the
 * dictionary constructor loads a command and converts it to arguments, while
 * saveToParametersDictionaryCore builds a command from them and stores its saved entries along
 * with the panel kind. LOADER rebuilds entries from saved parameters. Navigation is offered only
 * when the arguments name a screen.
 */
package com.solvolio.notes.model

import android.content.Context
import android.graphics.drawable.Drawable

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat

import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItemLoader
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.navigation.NotesAppCommand
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ContextUtility

class NotesPanelHistoryItem : ReadingPanelHistoryItem {
    override fun getName() = "NotesPanelHistoryItem"

    private val panelKind = ReadingPanelKind.NOTES_TNG

    private var notesPanelArguments: NotesPanelArguments

    constructor(
        historyTitle: String,
        worksheetSectionId: String,
        navigationId: Int,
        navigationSource: NavigationSource,
        notesPanelArguments: NotesPanelArguments
    ) : super(historyTitle, worksheetSectionId, navigationId, navigationSource)
    {
        this.notesPanelArguments = notesPanelArguments
    }

    constructor(params: ParametersDictionary) : super(params)
    {
        // Deserialize the panel arguments through NotesAppCommand.
        val notesAppCommand = NotesAppCommand().apply {
            load(params)
        }

        this.notesPanelArguments = notesAppCommand.toNotesPanelArguments()
    }

    override fun canNavigate(): Boolean {
        // A null or empty screen leaves nothing to navigate to, so for example a screen of ""
        // returns false.
        return !notesPanelArguments.screen.isNullOrEmpty()
    }

    override fun getReadingFeatureArguments(): ReadingFeatureArguments? {
        return ReadingFeatureArguments(panelKind, notesPanelArguments, worksheetSectionId)
    }

    override fun getIcon(themedContext: Context?): Drawable? {
        // themedContext must not be null here, because the non-null assertion throws on null
        // before any drawable is loaded.
        val drawable = ResourcesCompat.getDrawable(themedContext!!.resources, R.drawable.ic_menu_notes, null)
        if (drawable != null) {
            val color = ContextUtility.obtainStyledColorAttribute(themedContext, R.attr.historyItemIconTintColor)
            // MODULATE multiplies the icon's pixels by the tint color read from the theme
            // attribute.
            drawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.MODULATE)
        }
        return drawable
    }

    override fun saveToParametersDictionaryCore(dictionary: ParametersDictionary) {
        // The base fields are written first, then the command's entries and the panel kind are
        // added so that the dictionary constructor can read them back.
        super.saveToParametersDictionaryCore(dictionary)
        // Serialize the panel arguments through NotesAppCommand.
        val notesAppCommand = NotesAppCommand(notesPanelArguments)
        dictionary.putAll(notesAppCommand.save())
        dictionary.put("PanelKind", panelKind.name)
    }

    companion object {
        private const val KEY = "NotesPanelHistoryItem"

        @JvmStatic
        val LOADER: ReadingPanelHistoryItemLoader = object: ReadingPanelHistoryItemLoader(KEY) {
            override fun load(params: ParametersDictionary?): ReadingPanelHistoryItem {
                // A null dictionary yields no instance here, so the fallback below builds one from
                // a dictionary holding only the panel kind.
                val instance =
                    if (params == null) null
                    else NotesPanelHistoryItem(params);

                return instance
                    ?: NotesPanelHistoryItem(
                        ParametersDictionary(
                            "PanelKind",
                            ReadingPanelKind.NOTES_TNG.name
                        )
                    )
            }
        }
    }
}
