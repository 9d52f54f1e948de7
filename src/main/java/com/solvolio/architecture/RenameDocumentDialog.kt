/*
 * Shows an AlertDialog with a text field prefilled with the current name and the cursor placed at
 * its end. Save passes the edited text to renameDocument, and Cancel just closes the dialog. The
 * callback receives the raw text, untrimmed and possibly empty.
 */
package com.solvolio.architecture

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.EditText

import com.solvolio.commonlogos.R

class RenameDocumentDialog(val context: Context?) {

    fun createPopupDialog(dialogTitle : String, currentText : String, renameDocument: (String) -> Unit) {
        val inflater = LayoutInflater.from(context)
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        val popupView = inflater.inflate(R.layout.rename_document_popup, null)
        val newDocumentName = popupView.findViewById<EditText>(R.id.new_document_name)
        newDocumentName.setText(currentText)
        newDocumentName.setSelection(newDocumentName.text.length)


        val alertDialogBuilder = AlertDialog.Builder(context).apply {
            setTitle(dialogTitle)
            setView(popupView)
            setPositiveButton(R.string.save) { _: DialogInterface, _: Int -> renameDocument(newDocumentName.text.toString()) }
            setNegativeButton(R.string.cancel, null)
        }

        val alertDialog = alertDialogBuilder.create()

        alertDialog.show()
    }

}
