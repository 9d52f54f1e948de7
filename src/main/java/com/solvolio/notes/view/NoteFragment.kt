/*
 * Displays and edits a single note: the presenter loads and saves it and reports back through the
 * view interface methods. onCreateView wires up the rich text field, the anchor list, the edit
 * tabs and back handling, then asks the presenter to load the note. A blank noteId marks a new
 * note. Notebook and anchor choices made before it has an id are held here and applied in
 * noteSaved once the first save returns an id. The contentChanged flag marks unsaved edits, and it
 * is checked on pause, on leaving edit mode and on going back. Style commands go to the editor
 * display and then refresh the edit tabs.
 */
package com.solvolio.notes.view

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.lansavio.notesapi.v1.models.NoteAnchorDto
import com.lansavio.notesapi.v1.models.NoteColor
import com.lansavio.notesapi.v1.models.NoteHighlight
import com.lansavio.notesapi.v1.models.NoteIndicator
import com.lansavio.notesapi.v1.models.NoteKind
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.CommonUrlOptions
import com.solvolio.commonlogos.CommonUrlUtility
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.AnimationState
import com.solvolio.commonlogos.app.IAnimationControl
import com.solvolio.commonlogos.databinding.NoteBinding
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest
import com.solvolio.digitallibrary.LogosRefUri
import com.solvolio.digitallibrary.LogosEditorDisplay.EContextualModifier
import com.solvolio.digitallibrary.LogosEditorDisplay.EParagraphAlignment
import com.solvolio.digitallibrary.LogosEditorDisplay.EParagraphListStyle
import com.solvolio.digitallibrary.LogosEditorDisplay.EStyleType
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.notes.model.LastEditUnit
import com.solvolio.notes.model.NoteIconStyle
import com.solvolio.notes.view.edittabs.NoteEditTabsViewManager
import com.solvolio.notes.viewinterface.IAnchorClickListener
import com.solvolio.notes.viewinterface.INoteView
import com.solvolio.notes.viewinterface.INotesParentFragment
import com.solvolio.notes.viewpresenter.NotePresenter
import com.solvolio.richtext.OnRichTextLinkClickedListener
import com.solvolio.richtext.RichTextData
import com.solvolio.richtext.RichTextDataUtility
import com.solvolio.utility.android.ViewUtility
import com.solvolio.workspace.WorkspaceControlService
import com.solvolio.workspace.WorkspaceEditorScreen
import com.solvolio.workspace.model.WorkspaceManager

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.EnumSet

import okhttp3.MediaType.Companion.toMediaTypeOrNull

/**
 * Shows one note for reading and editing: its rich text, anchors, notebook and style. A note with
 * no id is new and is created on its first save. Changes are saved when editing ends and when the
 * fragment is paused.
 */
class NoteFragment : Fragment(), INoteView {

    /**
     * Set in onCreateView, so any method that touches the views must run after it.
     */
    private lateinit var binding: NoteBinding
    private lateinit var presenter: NotePresenter
    private lateinit var editTabs: NoteEditTabsViewManager
    private lateinit var anchorsAdapter: NoteAnchorsAdapter

    /**
     * Blank means the note does not exist yet; noteSaved replaces it with the id from the first
     * save.
     */
    private var noteId = ""
    private lateinit var fragmentTitle: String
    /**
     * When null, going back closes the modal through the navigator instead of returning to a notes
     * screen.
     */
    private var previousScreen: NotesScreenType? = null
    /**
     * Stays null until setUpNote runs. It decides the style menu item and whether an emptied
     * answer is deleted.
     */
    private var noteKind: NoteKind? = null
    private var noteIconStyle: NoteIconStyle = NoteIconStyle.defaultStyle
    private var notebookId: String? = null
    /**
     * True only between onCreateView and onDestroyView, and exposed through isActive.
     */
    private var active = false
    /**
     * Set by text changes and pastes. Cleared by loading, by every saveNote call and by trashing.
     */
    private var contentChanged = false
    /**
     * Guards startEditing so the edit tabs are started only once per edit session.
     */
    private var editing = false

    // Chosen for a new note before it exists; applied once the first save gives it an id.
    private var pendingNotebookId: String? = null
    /**
     * References added while the note had no id. noteSaved sends them to the presenter and then
     * clears the list.
     */
    private val pendingAnchors = mutableListOf<String>()

    /**
     * A null bitmap means the capture was cancelled, so nothing is uploaded. A photo is compressed
     * to JPEG at quality 90 in memory and uploaded from those bytes.
     */
    private val takePicture = registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap ->
        bitmap?.let {
            val bytes = ByteArrayOutputStream()
            it.compress(Bitmap.CompressFormat.JPEG, 90, bytes)
            presenter.uploadImage(ByteArrayInputStream(bytes.toByteArray()), "image/jpeg".toMediaTypeOrNull())
        }
    }

    /**
     * The media type comes from the content resolver and can be null when the type is unknown or
     * cannot be parsed. The upload is skipped if the stream cannot be opened.
     */
    private val pickImage = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let {
            val resolver = requireContext().contentResolver
            resolver.openInputStream(it)?.let { stream ->
                presenter.uploadImage(stream, resolver.getType(it)?.toMediaTypeOrNull())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = requireArguments()
        // A missing id is read as an empty string, which makes this a new note.
        noteId = args.getString(ARG_NOTE_ID) ?: ""
        fragmentTitle = args.getString(ARG_FRAGMENT_TITLE) ?: ""
        // Gives null when newInstance left the key out.
        previousScreen = args.getSerializable(ARG_PREVIOUS_SCREEN) as NotesScreenType?
        presenter = NotePresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = NoteBinding.inflate(inflater, container, false)
        val richTextBodyField = binding.richTextNoteBodyField

        // Starts empty; updateAnchors replaces this adapter once the note is loaded.
        anchorsAdapter = NoteAnchorsAdapter(emptyList(), anchorClickListener)
        val anchorGroup = binding.noteAnchorGroupInclude
        anchorGroup.anchors.layoutManager = LinearLayoutManager(context)
        anchorGroup.anchors.adapter = anchorsAdapter
        anchorGroup.addAnchorsButton.setOnClickListener { notesParent()?.openAddAnchorsModal() }
        anchorGroup.expanderToggle.setOnCheckedChangeListener { _, expanded -> showAnchors(expanded) }
        // Applies the toggle's current state once, because the listener only fires on later
        // changes.
        showAnchors(anchorGroup.expanderToggle.isChecked)

        // An empty string stands for a note that has no notebook.
        binding.setNotebook.setOnClickListener { notesParent()?.openNotebookModal(notebookId ?: "") }

        richTextBodyField.addTextChangedListener { contentChanged = true }
        richTextBodyField.setIsEditorListener { isEditor -> if (isEditor) startEditing() }
        richTextBodyField.setOnRichTextLinkClickedListener(object : OnRichTextLinkClickedListener() {
            override fun onLinkClicked(link: RichTextData): Boolean {
                // Returning false leaves a link that cannot form a URI unhandled. A reference link
                // returns true even when no notes parent is present to show the options.
                val uri = RichTextDataUtility.tryCreateUri(link) ?: return false
                // A reference link offers where to open it; any other link is opened directly.
                val reference = LogosRefUri.tryCreate(uri)?.reference
                    ?: return CommonUrlUtility.handleUri(uri, context, EnumSet.of(CommonUrlOptions.OPEN_IN_EXTERNAL_BROWSER))
                notesParent()?.createPopupOptions(ResourcePanelNavigationRequest().apply { this.reference = reference })
                return true
            }
        })

        editTabs = NoteEditTabsViewManager(requireActivity(), binding, richTextBodyField, presenter,
            NoteScrollPositionHelper(binding.noteScrollView, richTextBodyField))
        editTabs.initialise()

        // Scrolling the note passes on to the workspace controls; taps are left to the editor.
        binding.noteScrollView.setOnTouchListener(WorkspaceControlService.createTouchListener(
            requireContext(), NoteFragmentOnCreateViewBackButtonTrue, NoteFragmentOnCreateViewFalse))

        // Returning true consumes the back press. The checks run in order: a hidden notes parent
        // passes back on; editing only leaves edit mode, which also saves; a modal goes to the
        // previous screen.
        lifecycle.addObserver(BackButtonLifecycleObserver(activity, NoteFragmentOnCreateViewBackButtonTrue) {
            if (notesParent()?.currentlyVisible() != true) {
                false
            } else if (editing) {
                exitEditMode()
                true
            } else if (notesParent()?.isModal() == true) {
                goToPreviousScreen()
                true
            } else {
                // The notes tool's own history handles back outside a modal; the note is saved
                // when it is paused.
                false
            }
        })

        active = true
        // At this point noteKind is still null, so the style item shows the icon style title;
        // setUpNote rebuilds the toolbar once the kind is known.
        setUpToolbar()

        // Both branches load the note. A new note also shows the default notebook title and opens
        // straight into editing.
        if (noteId.isBlank()) {
            presenter.loadNote(noteId)
            setNotebookTitleDefault()
            startEditing()
        } else {
            presenter.loadNote(noteId)
            presenter.setNotebookTitle(noteId)
        }
        return binding.root
    }

    override fun onPause() {
        // Saves before the superclass pause runs, so edits are sent while the view still exists.
        saveIfChanged()
        super.onPause()
    }

    override fun onDestroyView() {
        // Stops the tab manager and the anchor lookups tied to these views, then marks the view
        // inactive.
        editTabs.stop()
        anchorsAdapter.cancelJobs()
        active = false
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The presenter's jobs are cancelled only here, because the presenter lives as long as the
        // fragment rather than its view.
        presenter.cancelJobs()
        super.onDestroy()
    }

    // region Called by the notes parent fragments

    fun addAnchorToNote(reference: String) {
        // A new note is saved first so it gets an id. saveNote creates it even with empty text,
        // because the pending list is no longer empty.
        if (noteId.isBlank()) {
            pendingAnchors += reference
            saveNote()
        } else {
            presenter.addAnchor(noteId, reference)
        }
    }

    fun setNoteToNewNotebook(notebookId: String?) {
        // The choice is kept for noteSaved to apply once the new note has an id.
        if (noteId.isBlank()) {
            pendingNotebookId = notebookId
        }
        presenter.switchNotebook(noteId, notebookId)
    }

    fun setNoteIconStyle(noteIndicator: NoteIndicator, noteColor: NoteColor) {
        // noteId is passed as it stands and may be blank for a new note.
        presenter.setNewIconStyle(noteId, noteIndicator, noteColor)
    }

    fun setNoteHighlightStyle(newStyle: String, highlightStyle: NoteHighlight) {
        presenter.setNewHighlightStyle(noteId, newStyle, highlightStyle)
    }

    // endregion

    // region INoteView

    override val isActive: Boolean
        get() = active

    override fun setUpNote(
        contents: String,
        noteAnchors: List<NoteAnchorDto>,
        lastEdit: String,
        lastEditUnit: LastEditUnit?,
        noteIconStyle: NoteIconStyle,
        noteKind: NoteKind?
    ) {
        this.noteIconStyle = noteIconStyle
        this.noteKind = noteKind
        // The text is set before contentChanged is cleared, so any change events from loading it
        // are not treated as an edit.
        binding.richTextNoteBodyField.setRichText(contents)
        // Loading the text is not a change by the user.
        contentChanged = false
        updateAnchors(noteAnchors)
        // Shows nothing when the presenter gives no unit.
        binding.noteLastEditTime.text = lastEditUnit?.let { getLastEditString(lastEdit, it) } ?: ""
        setUpToolbar()
    }

    override fun setNewNoteStyle(noteIconStyle: NoteIconStyle?) {
        // A null style keeps the current one.
        noteIconStyle?.let { this.noteIconStyle = it }
    }

    override fun setNotebookTitle(title: String?, notebookId: String?) {
        // The id is stored so the notebook modal opens with it selected.
        this.notebookId = notebookId
        binding.setNotebookTitle.text = title
    }

    override fun setNotebookTitleDefault() {
        // Null clears the notebook, and the notebook modal then receives an empty string.
        notebookId = null
        binding.setNotebookTitle.setText(R.string.notes_no_notebook)
    }

    override fun updateAnchors(noteAnchors: List<NoteAnchorDto>) {
        // The adapter only adds, so it is replaced to drop anchors no longer on the note.
        anchorsAdapter.cancelJobs()
        anchorsAdapter = NoteAnchorsAdapter(noteAnchors, anchorClickListener)
        binding.noteAnchorGroupInclude.anchors.adapter = anchorsAdapter
        // Refreshes the collapsed title text from the new adapter.
        showAnchors(binding.noteAnchorGroupInclude.expanderToggle.isChecked)
    }

    override fun removeAnchor(noteAnchor: NoteAnchorDto?) {
        noteAnchor?.let { anchorsAdapter.removeItem(it) }
        // Called again so the collapsed title list no longer shows the removed anchor.
        showAnchors(binding.noteAnchorGroupInclude.expanderToggle.isChecked)
    }

    override fun addRichTextToNote(richTextXml: String?) {
        richTextXml?.let {
            binding.richTextNoteBodyField.editorDisplay.pasteRichText(it)
            // The paste is marked as a change so that the next save includes it.
            contentChanged = true
        }
    }

    override fun openCamera() {
        // The preview contract takes no input, so null is passed.
        takePicture.launch(null)
    }

    override fun openPhotoLibrary() {
        // The MIME filter limits the picker to images of any type.
        pickImage.launch("image/*")
    }

    override fun increaseIndent() = setStyle(EStyleType.EStyleType_ParagraphIndent, EContextualModifier.EContextualModifier_Increment)

    override fun decreaseIndent() = setStyle(EStyleType.EStyleType_ParagraphIndent, EContextualModifier.EContextualModifier_Decrement)

    override fun increaseTextSize() = setStyle(EStyleType.EStyleType_FontSize, EContextualModifier.EContextualModifier_Increment)

    override fun decreaseTextSize() = setStyle(EStyleType.EStyleType_FontSize, EContextualModifier.EContextualModifier_Decrement)

    override fun toggleBullets() = toggleListStyle(EParagraphListStyle.EParagraphListStyle_Bulleted)

    override fun toggleOrderedList() = toggleListStyle(EParagraphListStyle.EParagraphListStyle_Numbered)

    override fun toggleBold() = setStyle(EStyleType.EStyleType_Bold, EContextualModifier.EContextualModifier_Toggle)

    override fun toggleItalic() = setStyle(EStyleType.EStyleType_Italic, EContextualModifier.EContextualModifier_Toggle)

    override fun toggleUnderline() = setStyle(EStyleType.EStyleType_Underline, EContextualModifier.EContextualModifier_Toggle)

    override fun toggleStrikeThrough() = setStyle(EStyleType.EStyleType_StrikeThrough, EContextualModifier.EContextualModifier_Toggle)

    /**
     * Superscript and subscript exclude each other, so the other one is cleared first.
     */
    override fun toggleSuperscript() {
        // Clearing subscript first means text that had subscript ends up with only superscript
        // toggled.
        setStyle(EStyleType.EStyleType_Subscript, EContextualModifier.EContextualModifier_Clear)
        setStyle(EStyleType.EStyleType_Superscript, EContextualModifier.EContextualModifier_Toggle)
    }

    override fun toggleSubscript() {
        setStyle(EStyleType.EStyleType_Superscript, EContextualModifier.EContextualModifier_Clear)
        setStyle(EStyleType.EStyleType_Subscript, EContextualModifier.EContextualModifier_Toggle)
    }

    override fun changeTextColor(color: Int) {
        // Each direct editor call is followed by a tab refresh so the tabs show the new style.
        editorDisplay().setFontColor(color)
        editTabs.updateStyleInformation()
    }

    override fun changeBackgroundColor(color: Int) {
        editorDisplay().setBackgroundColor(color)
        editTabs.updateStyleInformation()
    }

    override fun alignLeft() = setAlignment(EParagraphAlignment.EParagraphAlignment_Left)

    override fun alignCenter() = setAlignment(EParagraphAlignment.EParagraphAlignment_Center)

    override fun alignRight() = setAlignment(EParagraphAlignment.EParagraphAlignment_Right)

    override fun clearFormatting() {
        editorDisplay().clearFormatting()
        editTabs.updateStyleInformation()
    }

    override fun changeTypeface(sinaiTypeface: String?) {
        // A null typeface changes nothing, but the tabs are still refreshed.
        sinaiTypeface?.let { editorDisplay().setFont(it) }
        editTabs.updateStyleInformation()
    }

    override fun exitEditMode() {
        // editing is cleared first so later back presses no longer take the editing branch. The
        // keyboard is hidden and focus dropped before the note is saved.
        editing = false
        editTabs.stop()
        ViewUtility.hideIme(binding.richTextNoteBodyField)
        binding.richTextNoteBodyField.clearFocus()
        saveIfChanged()
    }

    /**
     * Tells note lists that show this note to refresh it, and applies what was chosen for a new
     * note before it had an id.
     */
    override fun noteSaved(noteId: String?) {
        // A blank id is ignored. wasNew is read before the field is overwritten. For example, with
        // notebook "nb" pending and anchors a and b, once the id becomes "42" the presenter gets
        // switchNotebook("42", "nb"), then addAnchor for a and for b, and both pending values are
        // cleared.
        if (noteId.isNullOrBlank()) return
        val wasNew = this.noteId.isBlank()
        this.noteId = noteId
        if (wasNew) {
            pendingNotebookId?.let { presenter.switchNotebook(noteId, it) }
            pendingNotebookId = null
            pendingAnchors.forEach { presenter.addAnchor(noteId, it) }
            pendingAnchors.clear()
        }
        // The application context is used so the broadcast does not depend on this fragment's
        // context.
        LocalBroadcastManager.getInstance(requireContext().applicationContext)
            .sendBroadcast(Intent("NoteUpdated").putExtra("NoteId", noteId))
    }

    override fun noInternetWarning() {
        Toast.makeText(context, R.string.feature_requires_connection, Toast.LENGTH_SHORT).show()
    }

    override fun noteError() {
        Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show()
    }

    override fun progressBarVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden bar takes no space.
        binding.loadingProgressInclude.loadingProgress.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * A worksheet index of -1 adds a new worksheet with the settings; any other index shows that
     * worksheet.
     */
    override fun goToScreen(worksheetIndex: Int, settings: String?) {
        // The hosting context must implement IAnimationControl or this cast throws. The editor
        // screen is left out of history, so back does not return to it.
        val animationControl = context as IAnimationControl
        animationControl.animationState = if (worksheetIndex == -1) AnimationState.FROM_WORKSPACE_ADD else AnimationState.FROM_WORKSPACE_SCROLL
        ScreenNavigator.get(context)?.buildNavigation(WorkspaceEditorScreen())?.excludeFromHistory()?.go()
        // Waits for the editor's animation before changing the worksheets.
        Handler(Looper.getMainLooper()).postDelayed({
            // With index -1 and null settings, no worksheet is added, but the animation state is
            // still reset.
            if (worksheetIndex == -1) {
                settings?.let { WorkspaceManager.addWorksheet(it) }
            } else {
                WorkspaceManager.setSelectedWorksheet(worksheetIndex)
            }
            animationControl.animationState = AnimationState.FROM_EDITOR
        }, 485L)
    }

    override fun previousScreen() {
        goToPreviousScreen()
    }

    // endregion

    private val anchorClickListener = object : IAnchorClickListener {
        // Null items are ignored. Removal uses the current noteId.
        override fun onItemClick(noteAnchor: NoteAnchorDto?) {
            noteAnchor?.let { presenter.itemClicked(it) }
        }

        override fun onItemRemove(noteAnchor: NoteAnchorDto?) {
            noteAnchor?.let { presenter.removeItem(noteId, it) }
        }
    }

    /**
     * Null when the parent fragment is not a notes parent; every caller uses a safe call, so those
     * actions are then skipped.
     */
    private fun notesParent() = parentFragment as? INotesParentFragment

    private fun editorDisplay() = binding.richTextNoteBodyField.editorDisplay

    /**
     * Shared by most style commands so each one also refreshes the edit tabs.
     */
    private fun setStyle(styleType: EStyleType, modifier: EContextualModifier) {
        editorDisplay().setStyleValue(styleType, modifier)
        editTabs.updateStyleInformation()
    }

    private fun setAlignment(alignment: EParagraphAlignment) {
        editorDisplay().setParagraphAlignment(alignment)
        editTabs.updateStyleInformation()
    }

    /**
     * Choosing the style already in use turns lists off; otherwise it switches to that style. For
     * example, Bulleted with toggleBullets gives None, while Numbered with toggleBullets gives
     * Bulleted.
     */
    private fun toggleListStyle(listStyle: EParagraphListStyle) {
        val current = editorDisplay().styles.paragraphListStyle
        editorDisplay().setParagraphListStyle(if (current == listStyle) EParagraphListStyle.EParagraphListStyle_None else listStyle)
        editTabs.updateStyleInformation()
    }

    private fun startEditing() {
        // Calling it again while already editing does nothing, so the tabs are not started twice.
        if (!editing) {
            editing = true
            editTabs.start()
        }
    }

    private fun showAnchors(expanded: Boolean) {
        val anchorGroup = binding.noteAnchorGroupInclude
        // Exactly one view is visible: the full list when expanded, the title summary otherwise.
        anchorGroup.anchors.visibility = if (expanded) View.VISIBLE else View.GONE
        anchorGroup.collapsedAnchorList.visibility = if (expanded) View.GONE else View.VISIBLE
        // The summary text is refreshed on every call, so it follows the current adapter.
        anchorGroup.collapsedAnchorList.text = anchorsAdapter.getAnchorTitles()
    }

    private fun saveIfChanged() {
        if (contentChanged) {
            saveNote()
        }
    }

    /**
     * An empty answer to an input box is deleted rather than saved, and an empty new note is not
     * created.
     */
    private fun saveNote() {
        // contentChanged is cleared whichever branch runs, even when nothing is sent. An existing
        // non-response note that has been emptied is still saved with empty text. A blank id makes
        // the save a creation, and noteSaved then receives the new id.
        val field = binding.richTextNoteBodyField
        val isEmpty = field.plainText.isNullOrBlank()
        contentChanged = false
        if (noteKind == NoteKind.RESPONSE && isEmpty && noteId.isNotBlank()) {
            presenter.deleteEmptyAnswer(noteId)
        } else if (!(isEmpty && noteId.isBlank() && pendingAnchors.isEmpty())) {
            presenter.saveRichTextContent(noteId, field.richText, noteIconStyle)
        }
    }

    private fun goToPreviousScreen() {
        // exitEditMode already saves, so only the non-editing branch calls saveIfChanged.
        if (editing) {
            exitEditMode()
        } else {
            saveIfChanged()
        }
        val previous = previousScreen
        // Null means the note was opened on its own, as newInstance's parameter describes.
        if (previous != null) {
            notesParent()?.goToNotesScreen(previous)
        } else {
            // Opened on its own in a modal, so leaving the note closes the modal.
            ScreenNavigator.get(context)?.goBack()
        }
    }

    private fun setUpToolbar() {
        // Without a notes parent or a toolbar, the toolbar is left unchanged.
        val parent = notesParent() ?: return
        val toolbar = parent.getToolbar() ?: return
        toolbar.title = fragmentTitle
        parent.showHomeAsUp(true) { goToPreviousScreen() }
        val menu = toolbar.menu
        // Cleared first because this runs again after loading, and items would otherwise be
        // duplicated.
        menu.clear()
        // Highlights have a highlight style; other notes an icon style.
        menu.add(Menu.NONE, MENU_STYLE, 0,
            if (noteKind == NoteKind.HIGHLIGHT) R.string.notes_highlight_toolbar_title else R.string.notes_style_toolbar_title)
        menu.add(Menu.NONE, MENU_TAGS, 1, R.string.notes_tags_title)
        menu.add(Menu.NONE, MENU_TRASH, 2, R.string.notes_move_to_trash)
        parent.setSyncingIcon()
        // Every click is reported as handled, including ids not listed here.
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                // noteId may still be blank when a new note opens a style modal.
                MENU_STYLE -> if (noteKind == NoteKind.HIGHLIGHT) parent.openHighlightStyleModal(noteId) else parent.openNoteStyleModal(noteId)
                // Tags belong to a saved note.
                MENU_TAGS -> if (noteId.isNotBlank()) parent.openEditTagsModal(listOf(noteId))
                // The flag is cleared so a later pause or back does not save the trashed note
                // again.
                MENU_TRASH -> {
                    contentChanged = false
                    presenter.trashNote(noteId)
                }
            }
            true
        }
    }

    /**
     * lastEditValue must be a decimal integer, or toInt throws. For example, "3" with DAYS uses
     * quantity 3 both to pick the plural form and as the number shown. SECONDS ignores the value.
     */
    private fun getLastEditString(lastEditValue: String, lastEditUnit: LastEditUnit): String {
        return when (lastEditUnit) {
            LastEditUnit.YEARS -> resources.getQuantityString(R.plurals.notes_edit_years, lastEditValue.toInt(), lastEditValue.toInt())
            LastEditUnit.MONTHS -> resources.getQuantityString(R.plurals.notes_edit_months, lastEditValue.toInt(), lastEditValue.toInt())
            LastEditUnit.DAYS -> resources.getQuantityString(R.plurals.notes_edit_days, lastEditValue.toInt(), lastEditValue.toInt())
            LastEditUnit.HOURS -> resources.getQuantityString(R.plurals.notes_edit_hours, lastEditValue.toInt(), lastEditValue.toInt())
            LastEditUnit.MINUTES -> resources.getQuantityString(R.plurals.notes_edit_minutes, lastEditValue.toInt(), lastEditValue.toInt())
            LastEditUnit.SECONDS -> resources.getString(R.string.notes_edit_seconds)
        }
    }

    companion object {
        private const val ARG_NOTE_ID = "NoteId"
        private const val ARG_FRAGMENT_TITLE = "FragmentTitle"
        private const val ARG_PREVIOUS_SCREEN = "PreviousScreen"
        /**
         * Menu ids start at Menu.FIRST and go up by one.
         */
        private const val MENU_STYLE = Menu.FIRST
        private const val MENU_TAGS = Menu.FIRST + 1
        private const val MENU_TRASH = Menu.FIRST + 2

        /**
         * @param noteId null or empty for a new note
         * @param previousScreen the notes screen to return to, or null to leave the modal
         */
        @JvmStatic
        fun newInstance(noteId: String?, title: String, previousScreen: NotesScreenType?): NoteFragment {
            val args = Bundle()
            // A null id is stored as is, and onCreate reads it back as an empty string.
            args.putString(ARG_NOTE_ID, noteId)
            args.putString(ARG_FRAGMENT_TITLE, title)
            // The key is left out when there is no previous screen, so onCreate reads back null.
            if (previousScreen != null) {
                args.putSerializable(ARG_PREVIOUS_SCREEN, previousScreen)
            }
            return NoteFragment().apply { arguments = args }
        }
    }
}
