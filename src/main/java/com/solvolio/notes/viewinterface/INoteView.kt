/*
 * View contract for the note editor. It loads a note's contents, anchors, last-edit info and icon
 * style, and sets the notebook title. It carries rich-text commands: indent, text size, lists,
 * bold, italic, underline, scripts, strike-through, colors, alignment and typeface. It also
 * receives save results, connectivity and error notices, progress changes and screen navigation.
 */
package com.solvolio.notes.viewinterface

import com.lansavio.notesapi.v1.models.NoteAnchorDto
import com.lansavio.notesapi.v1.models.NoteKind
import com.solvolio.notes.model.LastEditUnit
import com.solvolio.notes.model.NoteIconStyle

interface INoteView {
    fun openCamera()
    fun openPhotoLibrary()
    fun addRichTextToNote(richTextXml: String?)
    val isActive: Boolean
    /**
     * lastEditUnit and noteKind may be null, while contents, anchors, lastEdit and the style are
     * required.
     */
    fun setUpNote(
        contents: String,
        noteAnchors: List<NoteAnchorDto>,
        lastEdit: String,
        lastEditUnit: LastEditUnit?,
        noteIconStyle: NoteIconStyle,
        noteKind: NoteKind?
    )

    fun setNewNoteStyle(noteIconStyle: NoteIconStyle?)
    fun setNotebookTitle(title: String?, notebookId: String?)
    fun setNotebookTitleDefault()
    fun updateAnchors(noteAnchors: List<NoteAnchorDto>)
    fun removeAnchor(noteAnchor: NoteAnchorDto?)
    fun increaseIndent()
    fun decreaseIndent()
    fun increaseTextSize()
    fun decreaseTextSize()
    fun toggleBullets()
    fun toggleOrderedList()
    fun toggleBold()
    fun toggleItalic()
    fun toggleUnderline()
    fun toggleSuperscript()
    fun toggleSubscript()
    /**
     * This takes a plain color int, which ColorSelectionView.getColorForNoteColorResource can
     * produce from a picked resource.
     */
    fun changeTextColor(color: Int)
    fun changeBackgroundColor(color: Int)
    fun toggleStrikeThrough()
    fun alignLeft()
    fun alignCenter()
    fun alignRight()
    fun clearFormatting()
    fun changeTypeface(sinaiTypeface: String?)
    fun exitEditMode()
    /**
     * noteId may be null, so implementers must handle a save result without an id.
     */
    fun noteSaved(noteId: String?)
    fun noInternetWarning()
    fun noteError()
    fun progressBarVisible(visible: Boolean)
    fun goToScreen(worksheetIndex: Int, settings: String?)
    fun previousScreen()
}
