/*
 * View for a clipping editor. It takes string fields such as ids, titles, rich text and a date,
 * and can open a dialog fragment under a tag.
 */
package com.solvolio.commonlogos.clippings

import androidx.fragment.app.DialogFragment

interface IEditClippingView {
    fun setTargetDocumentId(documentId: String)
    fun setResourceTitle(referenceBestTitle: String)
    fun setDocumentButtonText(documentTitle: String)
    fun setClippingTitle(richTextTitle: String)
    fun setContentText(richTextContent: String)
    fun setNoteText(richTextNotes: String)
    fun setDate(createdAtDate: String)
    fun openDialog(fragment: DialogFragment, tag: String)
}
