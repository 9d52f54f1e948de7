/*
 * Presenter that sits between an INoteView and NoteDao. It loads, saves, restyles, moves and
 * trashes notes and their anchors, builds navigation links, and uploads images into a note. Data
 * work runs in a coroutine on this presenter's scope with defaultErrorHandler. Results then come
 * back in a second coroutine on Dispatchers.Main, which checks view.isActive again because the
 * view may have gone away meanwhile. A blank noteId stands for a note not yet stored: style
 * changes are then applied only to the view and nothing is persisted. The many formatting methods
 * hold no state and forward straight to the view.
 */
package com.solvolio.notes.viewpresenter

import android.content.Context
import android.net.Uri

import com.lansavio.mobilemediaapi.client.MobileMediaApiClient
import com.lansavio.notesapi.v1.models.NoteAnchorDto
import com.lansavio.notesapi.v1.models.NoteColor
import com.lansavio.notesapi.v1.models.NoteHighlight
import com.lansavio.notesapi.v1.models.NoteIndicator
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.LogosServices
import com.solvolio.digitallibrary.FontManager
import com.solvolio.navigation.NotesAppCommand
import com.solvolio.notes.model.NoteDao
import com.solvolio.notes.model.NoteIconStyle
import com.solvolio.notes.model.NoteMapper
import com.solvolio.notes.view.NotesScreenType
import com.solvolio.notes.viewinterface.INoteView
import com.solvolio.richtext.RichTextSerializer
import com.solvolio.richtext.RichTextUriMedia
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.StringUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.model.WorkspaceManager

import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.MediaType
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.internal.closeQuietly

/**
 * Holds the view for the presenter's lifetime; every view update made from a coroutine is guarded
 * by view.isActive.
 */
class NotePresenter(val view : INoteView) : CoroutineScopeBase() {
    private val noteDao = NoteDao()
    private val noteMapper = NoteMapper()

    fun loadNote(noteId: String) {
        // An empty id means a new note, so the view gets the default style and nothing is loaded
        // or shown as in progress.
        if (StringUtility.isNullOrEmpty(noteId)) {
            view.setNewNoteStyle(NoteIconStyle.defaultStyle)
            return
        }
        // When the view is inactive, nothing is fetched and the progress bar is never shown, so
        // there is nothing to hide later.
        if (view.isActive) {
            view.progressBarVisible(true)
            launch(defaultErrorHandler) {
                val noteDto = noteDao.getNoteById(noteId)
                val note = noteMapper.fromNoteDto(noteDto)
                // The mapped note is handed to the main thread, where the style is built and the
                // view is filled.
                launch(Dispatchers.Main) {
                    //If no note style is assigned to the note, set it to an empty style
                    val noteStyle = if (note.noteStyle != null) NoteIconStyle(note.noteStyle!!) else NoteIconStyle.emptyStyle

                    if (view.isActive) {
                        // Null contents become "" and null anchors become an empty list, so the
                        // view never receives nulls for these two values.
                        view.setUpNote(note.noteContents ?: "", note.noteAnchors.orEmpty(), note.lastEditValue, note.lastEditUnit, noteStyle, note.noteKind)
                        view.progressBarVisible(false)
                    }
                }
            }
        }
    }

    fun setNotebookTitle(noteId: String) {
            // Unlike loadNote, this does not check view.isActive before fetching; only the view
            // updates are guarded.
            launch(defaultErrorHandler) {
                val noteDto = noteDao.getNoteById(noteId)
                // A note with no placement belongs to no notebook, so the view shows its default
                // title instead of a notebook's.
                if (noteDto.placement != null) {
                    val notebookDto = noteDao.getNotebook(noteDto.placement.notebookId)
                    launch(Dispatchers.Main) {
                        if (view.isActive) {
                            view.setNotebookTitle(notebookDto.title, notebookDto.id)
                        }
                    }
                } else {
                    launch(Dispatchers.Main) {
                        if (view.isActive) {
                            view.setNotebookTitleDefault()
                        }
                    }
                }
            }
    }

    fun switchNotebook(noteId: String, notebookId: String?) {
        launch(defaultErrorHandler) {
            // A blank noteId is an unsaved note: nothing is stored, and only the title of the
            // chosen notebook is shown; a null or blank notebookId shows the default title.
            if (noteId.isBlank()) {
                if (!notebookId.isNullOrBlank()) {
                    val notebookDto = noteDao.getNotebook(notebookId)
                    launch(Dispatchers.Main) {
                        if (view.isActive) {
                            view.setNotebookTitle(notebookDto.title, notebookDto.id)
                        }
                    }
                } else {
                    launch(Dispatchers.Main) {
                        if (view.isActive) {
                            view.setNotebookTitleDefault()
                        }
                    }
                }
            } else {
                // Stored notes are moved through the DAO, then setNotebookTitle re-reads the note
                // by the returned id and fetches its notebook in a further coroutine.
                val noteDto = noteDao.switchNotebook(noteId, notebookId)
                setNotebookTitle(noteDto.id)
            }
        }
    }

    fun setNewIconStyle(noteId: String, noteIndicator: NoteIndicator, noteColor: NoteColor) {
        // Unsaved notes get a temporary style built from the indicator and colour, shown at once
        // on the caller's thread without any coroutine.
        if (noteId.isBlank()) {
            val icon = NoteIconStyle.getTempStyle(noteIndicator, noteColor)
            if (view.isActive) {
                view.setNewNoteStyle(icon)
            }
        } else {
            launch(defaultErrorHandler) {
                val noteDto = noteDao.updateNoteIconStyle(noteId, noteIndicator, noteColor)
                launch(Dispatchers.Main) {
                    // The style is rebuilt from the DTO the DAO returned, so the view shows what
                    // was stored rather than the requested values.
                    val style = NoteIconStyle(noteDto.style)
                    if (view.isActive) {
                        view.setNewNoteStyle(style)
                    }
                }
            }
        }
    }

    fun setNewHighlightStyle(noteId: String, newStyle: String, highlightStyle: NoteHighlight) {
        if (noteId.isBlank()) {
            // Same split as setNewIconStyle: unsaved notes get a temporary highlight style, stored
            // notes are updated through the DAO.
            val icon = NoteIconStyle.getTempHighlightStyle(newStyle, highlightStyle)
            if (view.isActive) {
                view.setNewNoteStyle(icon)
            }
        } else {
            launch(defaultErrorHandler) {
                val noteDto = noteDao.updateNoteHighlightStyle(noteId, newStyle, highlightStyle)
                launch(Dispatchers.Main) {
                    val style = NoteIconStyle(noteDto.style)
                    if (view.isActive) {
                        view.setNewNoteStyle(style)
                    }
                }
            }
        }
    }

    fun addAnchor(noteId: String, reference: String) {
        launch(defaultErrorHandler) {
            val noteDto = noteDao.addReferenceAnchor(noteId, reference)
            launch(Dispatchers.Main) {
                if (view.isActive) {
                    // The view receives the full anchor list from the returned DTO, not just the
                    // new anchor.
                    view.updateAnchors(noteDto.anchors)
                }
            }
        }
    }

    fun saveRichTextContent(noteId: String, content: String, noteIconStyle: NoteIconStyle) {
        launch(defaultErrorHandler) {
            val noteDto = noteDao.updateNoteContents(noteId = noteId, contents = content, noteIconStyle = noteIconStyle)
            launch(Dispatchers.Main) {
                if (view.isActive) {
                    // The view is given the id from the returned DTO, not the noteId argument.
                    view.noteSaved(noteDto.id)
                }
            }
        }
    }

    fun trashNote(noteId: String) {
        launch(defaultErrorHandler) {
            // A blank id skips trashing, but the view still returns to the previous screen, so
            // leaving an unsaved note just navigates back.
            if (noteId.isNotBlank()) {
                noteDao.trashNotes(listOf(noteId), true)
            }
            launch(Dispatchers.Main) {
                if (view.isActive) {
                    view.previousScreen()
                }
            }
        }
    }

    /**
     * Builds a resource link from the anchor; a text range wins over a reference, and with neither
     * only the resource-type entry is set.
     */
    fun itemClicked(noteAnchor: NoteAnchorDto) {
        val dictionary = ParametersDictionary().apply {
            put("", "Resource")
            if (noteAnchor.textRange != null) {
                put("Id", LogosServices.getLibraryCatalog().normalizeResourceId(noteAnchor.textRange?.resourceId))
                // The lookup offset is preferred; the text range's own offset is used only when
                // there is no lookup offset.
                put("off", noteAnchor.textRange?.lookup?.offset?.toString() ?: noteAnchor.textRange?.offset.toString())
            } else if (noteAnchor.reference != null) {
                // Reference anchors open in the user's preferred Bible resource, taken from the
                // key-link manager for the application context.
                put("Id", LogosServices.getKeyLinkManager(ApplicationUtility.getApplicationContext()).preferredBibleResourceId)
                put("Reference", noteAnchor.reference?.raw)
            }
        }
        val link = dictionary.toString()
        // Runs synchronously on the caller's thread; the worksheet index and the same link string
        // both go to goToScreen.
        val worksheetIndex = WorkspaceManager.getWorksheetIndexUpdateSettings(link)
        view.goToScreen(worksheetIndex, link)
    }

    fun openInNotesTool(noteId: String) {
        // The link is a NotesAppCommand for the NOTE screen and this note id, saved to its string
        // form.
        val link = NotesAppCommand(NotesScreenType.NOTE.name, noteId).save().toString()
        val worksheetIndex = WorkspaceManager.getWorksheetIndexUpdateSettings(link)
        view.goToScreen(worksheetIndex, link)
    }

    fun removeItem(noteId: String, noteAnchor: NoteAnchorDto) {
            launch(defaultErrorHandler) {
                // The anchor leaves the view only after the DAO call returns; if it throws, the
                // view keeps the anchor.
                noteDao.removeAnchor(noteId, noteAnchor)
                launch(Dispatchers.Main) {
                    if (view.isActive) {
                        view.removeAnchor(noteAnchor)
                    }
                }
            }
    }

    fun deleteEmptyAnswer(noteId: String) {
        launch(defaultErrorHandler) {
            // Deletes without any follow-up view update.
            noteDao.deleteNotes(listOf(noteId), true)
        }
    }

    fun editDoneRequested() {
        view.exitEditMode()
    }

    /**
     * These style, alignment, list and size methods keep no state and only forward the toolbar
     * action to the view.
     */
    fun styleBoldSelected() {
        view.toggleBold()
    }

    fun styleItalicSelected() {
        view.toggleItalic()
    }

    fun styleUnderlineSelected() {
        view.toggleUnderline()
    }

    fun styleStrikeThroughSelected() {
        view.toggleStrikeThrough()
    }

    fun styleSuperscriptSelected() {
        view.toggleSuperscript()
    }

    fun styleSubscriptSelected() {
        view.toggleSubscript()
    }

    fun styleClearFormattingSelected() {
        view.clearFormatting()
    }

    fun alignLeftSelected() {
        view.alignLeft()
    }

    fun alignCenterSelected() {
        view.alignCenter()
    }

    fun alignRightSelected() {
        view.alignRight()
    }

    fun indentIncreaseSelected() {
        view.increaseIndent()
    }

    fun indentDecreaseSelected() {
        view.decreaseIndent()
    }

    fun bulletsSelected() {
        view.toggleBullets()
    }

    fun orderedListSelected() {
        view.toggleOrderedList()
    }

    fun fontIncreaseSelected() {
        view.increaseTextSize()
    }

    fun fontDecreaseSelected() {
        view.decreaseTextSize()
    }

    fun textColorSelected(color: Int) {
        view.changeTextColor(color)
    }

    fun backgroundColorSelected(color: Int) {
        view.changeBackgroundColor(color)
    }

    fun typefaceSelected(font: FontManager.StockFontFace) {
        // The stock font is turned into a font name before it reaches the view.
        view.changeTypeface(FontManager.getFontNameForStockFont(font))
    }

    fun openCamera(context: Context) {
        // checkInternetConnection returns true when offline, so the camera opens only when
        // connected; otherwise a warning shows.
        if (!checkInternetConnection(context))
            view.openCamera()
    }

    fun openPhotoLibrary(context: Context) {
        if (!checkInternetConnection(context)) {
            view.openPhotoLibrary()
        }
    }

    /**
     * Reads a bytes input stream, uploads it to the Mobile Media API and adds the uploaded
     * image to the note as rich text.
     * It also closes the input stream after reading the bytes into memory
     */
    fun uploadImage(imageStream: InputStream, contentType: MediaType?) {
        // The progress bar is shown before the upload starts and is hidden on the main thread when
        // it ends, or in onError.
        if(view.isActive) {
            view.progressBarVisible(true)
        }

        launch(defaultErrorHandler) {
            // The whole image is read into memory before upload.
            val bytes = imageStream.readBytes()
            val client = MobileMediaApiClient()

            //The media type is provided by the entities that invoke this method
            val requestBody = bytes.toRequestBody(contentType)
            // The response may be null; then media and richTextXml stay null, nothing is added to
            // the note, and the progress bar is still hidden.
            val res = client.uploadMedia(requestBody)

            //Convert the response to a media object
            val media = res?.run {
                RichTextUriMedia().apply {
                    uri = Uri.parse(optimizedUrl)
                    // Inside apply, this is the new media object, so this@run reaches the upload
                    // response's dimensions.
                    width = this@run.width?.toDouble()
                    height = this@run.height?.toDouble()
                }
            }

            //Close input stream
            imageStream.closeQuietly()

            //Convert the media to rich text XML
            val richTextXml = media?.run {
                // The single media item is serialized as a one-element list.
                RichTextSerializer.defaultInstance().writeRichTextToXml(listOf(this))
            }

            launch(Dispatchers.Main) {
                if(view.isActive) {
                    richTextXml?.let { view.addRichTextToNote(it) }
                    view.progressBarVisible(false)
                }
            }
        }
    }

    override fun onError(e: Throwable) {
        // Reports failures from the coroutines to the view and hides any progress bar left
        // showing.
        view.noteError()
        view.progressBarVisible(false)
    }

    /**
     * Returns true when the device is offline, after showing the warning; callers go on only when
     * it returns false.
     */
    private fun checkInternetConnection(context: Context) : Boolean {
        if (!ConnectivityUtility.isConnected(context)) {
            view.noInternetWarning()
            return true
        }
        return false
    }

    companion object
}
