/*
 * Dialog that asks for the title of a new note document, prefilled from the optional "NewTitle"
 * argument. Editing the title turns Done on or off, depending on whether the text is empty. Done
 * passes the title to the parent DocumentSelectorFragment and closes the dialog; Cancel just
 * closes it. The dialog must be shown as a child of that fragment.
 */
package com.solvolio.commonlogos.documents

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.solvolio.commonlogos.R

class CreateNewDocumentFragment : DialogFragment() {

  /**
   * Holds the prefilled title until the view is built, and stays empty when no argument is given.
   */
  private var newDocumentTitle = ""

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Arguments are checked for null first because requireArguments throws when none are set.
    if (arguments != null && requireArguments().containsKey("NewTitle")) {
      // Throws if the key is present but maps to null.
      newDocumentTitle = requireArguments().getString("NewTitle")!!
    }
  }

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // Builds a titled dialog whose content is the view returned by onCreateView.
    val dialog = super.onCreateDialog(savedInstanceState)
    dialog.setTitle(R.string.new_note_document_dialog_hint)
    return dialog
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    // The view is inflated with a null parent, so the root's layout parameters from XML are not
    // applied.
    val view = LayoutInflater.from(activity).inflate(R.layout.create_new_document, null)
    val documentTitle: EditText = view.findViewById(R.id.document_title)
    val doneButton: Button = view.findViewById(R.id.done_button)
    val cancelButton: Button = view.findViewById(R.id.cancel_button)
    documentTitle.setHint(R.string.document_title)
    documentTitle.setText(newDocumentTitle)
    // The watcher is added after setText, so the prefilled title does not set Done's state; only
    // later edits do.
    documentTitle.addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
      override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
      override fun afterTextChanged(editable: Editable) {
        val enable = documentTitle.text.toString().isNotEmpty()
        doneButton.isEnabled = enable
      }
    })
    doneButton.setOnClickListener {
      // The dialog stays open when the title is empty.
      if (tryCreateNewDocument(documentTitle.text.toString())) {
        dismiss()
      }
    }
    cancelButton.setOnClickListener { dismiss() }
    return view
  }

  /**
   * If the title is not null or empty, asks the parent DocumentSelectorFragment
   * to create a new document, otherwise does nothing.
   * @param newDocumentTitle title for new document
   * @return true if a document was created
   */
  private fun tryCreateNewDocument(newDocumentTitle: String?): Boolean {
    if (newDocumentTitle != null && newDocumentTitle.isNotEmpty()) {
      (parentFragment as DocumentSelectorFragment).createNewDocument(newDocumentTitle)
      return true
    }
    return false
  }

  companion object
}
