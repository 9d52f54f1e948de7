/*
 * Wraps an opened clippings document and persists it after each change. Reads of the id, title and
 * clippings pass straight through. Setting the title, and updating, adding or deleting a clipping,
 * each save the document and then refresh its last-modified value.
 */
package com.solvolio.commonlogos.clippings

import com.solvolio.commonlogos.documents.IDocumentInfo
import com.solvolio.utility.CloseableBase

class ClippingsDocumentModel(documentInfo: IDocumentInfo) : CloseableBase() {
    /**
     * The cast runs at construction, so a document of another type throws ClassCastException here.
     */
    private var document: IClippingsDocument = documentInfo.document as IClippingsDocument
    var hasUserEditedTitle = false

    val documentId : String get() =  document.documentInfo.documentId

    val title : String
    get() = document.getTitle()

    fun setTitleCore(newTitle: String) {
        document.setTitle(newTitle)
        saveDocument()
    }

    val clippings : List<ClippingBase> get() = document.getClippings()

    fun getClipping(clippingId: Long) : ClippingBase {
        return document.getClipping(clippingId)
    }

    fun updateClipping(stateHolder: ClippingStateHolder) {
        document.updateClipping(stateHolder)
        saveDocument()
    }

    fun addClipping(clippingStateHolder: ClippingStateHolder) {
        document.addClipping(clippingStateHolder)
        saveDocument()
    }

    fun deleteClipping(id:Long) {
        document.deleteClipping(id)
        saveDocument()
    }

    /**
     * Saves first and then updates the last-modified value. Every mutating method calls this.
     */
    private fun saveDocument() {
        document.save()
        document.updateLastModified()
    }

    companion object
}
