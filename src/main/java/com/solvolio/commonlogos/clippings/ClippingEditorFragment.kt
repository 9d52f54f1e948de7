/*
 * Shows a full-screen dialog for creating or editing a clipping and leaves the data work to
 * ClippingEditorPresenter. The fragment arguments decide which presenter constructor runs: one for
 * a new clipping from a resource range, one for an existing clipping in a document. Text edits
 * flow into presenter properties, and the presenter pushes values back through the
 * IEditClippingView setters. The presenter is built in onCreateView, gets saved state in
 * onViewCreated, is initialized on each resume and closed on each pause. Done saves and then
 * dismisses; delete first asks for confirmation.
 */
package com.solvolio.commonlogos.clippings

import android.app.Dialog
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.view.EditLogosRichText
import com.solvolio.commonlogos.view.LogosRichTextToolbarView

/**
 * Clipping editor view
 *
 * Bundle values:
 * - IsNew: Boolean, true for new clippings
 * - ResourceId: String, id of resource for new clippings
 * - TextRange: String, range of highlight in resource, for new clippings
 * - Tags: Array of String, tags on the current highlight for new clippings
 * - Id: String, id of document, for existing clippings
 * - ClippingId: Long, id of clipping, for existing clippings
 */
class ClippingEditorFragment : DialogFragment(), IEditClippingView {
    /**
     * Set to true only in the new-clipping branch of onCreateView, and read there to decide
     * whether the delete button is shown.
     */
    private var isNewClipping = false
    /**
     * Stays null when the arguments have no "Id" key, and is passed to the presenter either way.
     */
    private var documentId: String? = null

    private lateinit var resourceTitle: TextView
    private lateinit var createdDate: TextView
    private lateinit var clippingTitle: EditLogosRichText
    private lateinit var editClippingToolbar: LogosRichTextToolbarView
    private lateinit var clippingEditor: EditLogosRichText
    private lateinit var editNoteToolbar: LogosRichTextToolbarView
    private lateinit var noteEditor: EditLogosRichText
    private lateinit var documentSelector: Button
    private lateinit var deleteButton: Button
    private lateinit var cancelButton: Button
    private lateinit var doneButton: Button

    /**
     * Assigned in onCreateView, before any listener or later lifecycle callback reads it;
     * onViewCreated, onSaveInstanceState, onResume and onPause all depend on that order.
     */
    private lateinit var presenter: ClippingEditorPresenter

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Tapping outside the dialog cancels it, which closes the editor without calling
        // saveChanges.
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.clipping_edit, container, false)

        // getBoolean returns false for a missing key, so arguments without "IsNew" are handled as
        // an existing clipping.
        val isNew = requireArguments().getBoolean("IsNew")
        if (isNew) {
            // The presenter receives a copy of the arguments bundle rather than the fragment's own
            // instance.
            presenter = ClippingEditorPresenter(this, Bundle(requireArguments()))
            isNewClipping = true
        } else {
            if (requireArguments().containsKey("Id")) {
                // If the "Id" key is present but holds null, the !! throws here.
                documentId = requireArguments().getString("Id")!!
            }
            // getLong would return 0 for a missing key, so containsKey is checked first; a missing
            // key gives null instead of a clipping id of 0.
            val clippingId = if (requireArguments().containsKey("ClippingId")) {
                requireArguments().getLong("ClippingId")
            } else null
            presenter = ClippingEditorPresenter(this, documentId, clippingId)
        }

        resourceTitle = view.findViewById(R.id.clipping_resource_title)
        createdDate = view.findViewById(R.id.clipping_created_date)
        clippingTitle = view.findViewById(R.id.clipping_title)
        editClippingToolbar = view.findViewById(R.id.edit_clipping_toolbar)
        clippingEditor = view.findViewById(R.id.clipping_editor)
        editNoteToolbar = view.findViewById(R.id.edit_note_toolbar)
        noteEditor = view.findViewById(R.id.note_editor)
        documentSelector = view.findViewById(R.id.document_button)
        deleteButton = view.findViewById(R.id.delete_button)
        cancelButton = view.findViewById(R.id.cancel_button)
        doneButton = view.findViewById(R.id.done_button)

        // Each formatting toolbar is visible only while its own editor has focus.
        clippingEditor.setOnFocusChangeListener({ _, hasFocus -> editClippingToolbar.setVisibility(if (hasFocus) View.VISIBLE else View.GONE )})
        noteEditor.setOnFocusChangeListener{ _, hasFocus -> editNoteToolbar.setVisibility(if (hasFocus) View.VISIBLE else View.GONE)}

        // Each change replaces the presenter's copy with the editor's full rich text, so the
        // presenter always holds the latest text when saveChanges runs.
        clippingTitle.addTextChangedListener { presenter.richTextTitle = clippingTitle.getRichText() }
        clippingEditor.addTextChangedListener {presenter.richTextContent = clippingEditor.getRichText()}
        noteEditor.addTextChangedListener {presenter.richTextNotes = noteEditor.getRichText()}

        documentSelector.setOnClickListener {presenter.openDocumentSelector()}

        // Only existing clippings can be deleted, so new clippings keep the button in its layout
        // default state.
        if (!isNewClipping) {
            deleteButton.visibility = View.VISIBLE
            deleteButton.setOnClickListener {confirmDeletionDialog().show()}
        }

        cancelButton.setOnClickListener {closeEditor()}

        // saveChanges runs before dismiss so the edits reach the presenter's save before the
        // dialog closes.
        doneButton.setOnClickListener{
            presenter.saveChanges()
            closeEditor()
        }

        return view
    }

    override fun onStart() {
        super.onStart()
        // The dialog window is resized to match the parent in both directions each time the
        // fragment starts, so the editor fills the screen.
        dialog?.let { dialog ->
            dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // State is only present when the fragment is recreated; this runs after onCreateView built
        // the presenter and before onResume calls initialize.
        if (savedInstanceState != null && savedInstanceState.containsKey("Recover")) {
            val state = savedInstanceState.getParcelable<Parcelable>("Recover")!!
            presenter.loadInstanceState(state)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The presenter's state is stored under "Recover", the key onViewCreated reads back.
        outState.putParcelable("Recover", presenter.saveInstanceState())
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, paired with close in onPause, so the presenter can go through
        // several initialize and close cycles.
        presenter.initialize()
    }

    override fun onPause() {
        super.onPause()
        presenter.close()
    }

    /**
     * Forwards a chosen document id to the presenter, which decides how the editor reflects it.
     */
    override fun setTargetDocumentId(documentId: String) {
        presenter.setTargetDocument(documentId)
    }

    override fun setResourceTitle(referenceBestTitle: String) {
        resourceTitle.text = referenceBestTitle
    }

    override fun setClippingTitle(richTextTitle: String) {
        clippingTitle.setRichText(richTextTitle)
    }

    override fun setDate(createdAtDate: String) {
        createdDate.text = createdAtDate
    }

    override fun setContentText(richTextContent: String) {
        clippingEditor.setRichText(richTextContent)
    }

    override fun setNoteText(richTextNotes: String) {
        noteEditor.setRichText(richTextNotes)
    }

    override fun setDocumentButtonText(documentTitle: String) {
        documentSelector.text = documentTitle
    }

    /**
     * Showing through childFragmentManager attaches the opened dialog to this fragment rather than
     * to the activity.
     */
    override fun openDialog(fragment: DialogFragment, tag: String) {
        fragment.show(childFragmentManager, tag)
    }

    fun closeEditor() {
        dismiss()
    }

    /**
     * Builds, but does not show, a yes/no prompt; the caller shows it.
     */
    private fun confirmDeletionDialog(): Dialog {
        // Use the Builder class for convenient dialog construction
        val builder = AlertDialog.Builder(requireActivity())
        builder.apply {
            setMessage(R.string.clipping_delete_prompt)
            // Deletes through the presenter first, then dismisses the whole editor.
            setPositiveButton(R.string.dialog_yes_button_caption) { _, _ ->
                presenter.deleteClipping()
                closeEditor()
            }
            // Dismisses only the confirmation, leaving the editor open.
            setNegativeButton(R.string.dialog_no_button_caption) { dialog, _ -> dialog.dismiss() }
        }
        // Create the AlertDialog object and return it
        return builder.create()
    }

    companion object {
        /**
         * Arguments for a new clipping: IsNew is true, and the resource id, text range and tags
         * are stored for the presenter's bundle constructor.
         */
        @JvmStatic fun newInstance(resourceId: String, textRange: String, tags: List<String>): ClippingEditorFragment {
            val bundle = Bundle()
            bundle.putBoolean("IsNew", true)
            bundle.putString("ResourceId", resourceId)
            bundle.putString("TextRange", textRange)
            // Copies the tags into an ArrayList, whatever List type the caller passes.
            bundle.putStringArrayList("Tags", ArrayList(tags))
            val fragment = ClippingEditorFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Arguments for an existing clipping: IsNew is false, and the document id and clipping id
         * are read back in onCreateView.
         */
        @JvmStatic fun newInstance(documentId: String, clippingId: Long): ClippingEditorFragment {
            val bundle = Bundle()
            bundle.putBoolean("IsNew", false)
            bundle.putString("Id", documentId)
            bundle.putLong("ClippingId", clippingId)
            val fragment = ClippingEditorFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
