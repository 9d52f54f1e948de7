/*
 * Loads one clipping into an edit view and writes the edits back to a Clippings document.
 * initialize loads in the background and then sets the lateinit document, state-holder and text
 * fields on the main dispatcher, so populateView, saveChanges, deleteClipping and
 * saveInstanceState need those fields to have been set first. The edited text lives in the
 * richText fields and is copied into the state holder only by saveChanges and saveInstanceState.
 * setTargetDocument changes currentDocumentId, and saveChanges compares it with initialDocumentId
 * to decide whether the clipping must move.
 */
package com.solvolio.commonlogos.clippings

import android.os.Bundle
import android.os.Parcelable
import com.google.common.base.Preconditions
import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.documents.DocumentManagerBase
import com.solvolio.commonlogos.documents.DocumentSelectorFragment
import com.solvolio.utility.DateUtility
import com.solvolio.utility.FriendlyDateRenderer
import java.util.Objects
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Whenever initialDocumentId is non-null, initialClippingId must be non-null too, since both init
 * and initialize apply !! to it.
 */
class ClippingEditorPresenter(private val view: IEditClippingView, private val initialDocumentId: String?, private val initialClippingId: Long?) :
        CoroutineScopeBase(), IClippingPresenter {

    /**
     * Construction fails with a NullPointerException carrying this message if the service returns
     * null.
     */
    private val documentManager: DocumentManagerBase = Objects.requireNonNull(
            CommonLogosServices.getDocumentManager(), "Document Manager service not available")

    lateinit var currentDocumentModel: ClippingsDocumentModel
    var currentDocumentId: String? = null
    lateinit var clippingStateHolder: ClippingStateHolder
    /**
     * Set only by the secondary constructor, and read by initialize only when initialDocumentId is
     * null.
     */
    private lateinit var newClippingBundle: Bundle

    /**
     * These three hold the text being edited, apart from the state holder, until a save or a state
     * save copies them in.
     */
    lateinit var richTextTitle: String
    lateinit var richTextContent: String
    lateinit var richTextNotes: String

    val clippingId: Long
        get() = clippingStateHolder.clippingId

    constructor(view: IEditClippingView, bundle: Bundle) : this(view, null, null) {
        this.newClippingBundle = bundle
    }

    /**
     * For an existing clipping, a holder with just the id is made right away so clippingId can be
     * read before initialize replaces it with the loaded one.
     */
    init {
        if (initialDocumentId != null) {
            // We'll load it later
            clippingStateHolder = ClippingStateHolder(initialClippingId!!)
        }
    }

    fun initialize() {
        launch(getDefaultErrorHandler()) {
            var tempCurrentDocumentId = initialDocumentId
            if (tempCurrentDocumentId == null) {
                // If the initial document id wasn't specified, use the active Clippings document, or find or
                // create one if there is no active document
                val documentKind = documentManager.getDocumentKind("Clippings")
                // With no active Clippings document, one is found or created under that kind's
                // new-document title.
                var info = documentManager.getActiveDocumentInfo(documentKind)
                if (info == null) {
                    info = documentManager.findOrCreateDocumentInfo(documentKind.getTitleForNewDocument(),
                            null, documentKind)
                }
                tempCurrentDocumentId = info.documentId
            }

            // A val copy of the resolved id, so the main-dispatcher block below captures a fixed
            // value.
            val fxnTempCurrentDocumentId = tempCurrentDocumentId
            // Throws if the document manager has no info for the id, which ends this load before
            // any field is set.
            val documentInfo = Preconditions.checkNotNull(
                    documentManager.getDocumentInfo(fxnTempCurrentDocumentId))
            val tempCurrentDocumentModel = ClippingsDocumentModel(documentInfo)

            // A known document id means an existing clipping is loaded from it; otherwise a new
            // one is built from the bundle.
            val tempClippingStateHolder =
                    if (initialDocumentId != null) {
                        val clipping = tempCurrentDocumentModel.getClipping(initialClippingId!!)
                        ClippingStateHolder.loadWithExisting(clipping)
                    } else {
                        ClippingStateHolder.loadAsNewClipping(newClippingBundle)
                    }

            // Everything is loaded first and then published together on the main dispatcher, where
            // the view is filled.
            launch(Dispatchers.Main) {
                currentDocumentId = fxnTempCurrentDocumentId
                currentDocumentModel = tempCurrentDocumentModel
                clippingStateHolder = tempClippingStateHolder

                richTextTitle = clippingStateHolder.richTextTitle
                richTextContent = clippingStateHolder.richTextContent
                richTextNotes = clippingStateHolder.richTextNotes

                populateView()
            }
        }
    }

    internal fun populateView() {
        val createdAt = DateUtility.parseIso8601(clippingStateHolder.createdAtDate)
        val friendlyDate = FriendlyDateRenderer.renderFriendlyDate(createdAt)

        val resourceTitle = ClippingBase.getResourceBestTitle(clippingStateHolder.resourceId)

        view.setResourceTitle(resourceTitle)
        view.setClippingTitle(clippingStateHolder.richTextTitle)
        view.setDate(friendlyDate)
        view.setContentText(clippingStateHolder.richTextContent)
        view.setNoteText(clippingStateHolder.richTextNotes)
        view.setDocumentButtonText(currentDocumentModel.title)
    }

    fun close() {
        cancelJobs()
    }

    fun deleteClipping() {
        // A new clipping has never been stored, so there is nothing to delete.
        if (!clippingStateHolder.isNewClipping()) {
            // Delete the clipping from the document
            val idToDelete = clippingStateHolder.clippingId
            launch(getDefaultErrorHandler()) { currentDocumentModel.deleteClipping(idToDelete) }
        }
    }

    fun saveChanges() {
        // Update the state holder with the edited text, then save a copy of it
        clippingStateHolder.richTextTitle = richTextTitle
        clippingStateHolder.richTextContent = richTextContent
        clippingStateHolder.richTextNotes = richTextNotes
        // The coroutines below work on the result of createCopy rather than on the live holder.
        val newDataHolder = clippingStateHolder.createCopy()

        // Example: a clipping opened from document A, then A swapped for B with setTargetDocument,
        // gives currentDocumentId B against initialDocumentId A, so it is deleted from A and added
        // to B.
        if (newDataHolder.isNewClipping()) {
            launch(getDefaultErrorHandler()) { currentDocumentModel.addClipping(newDataHolder) }
        } else if (currentDocumentId != initialDocumentId) {
            // If the document changed then delete the clipping from the original and then add it to the new one
            launch(getDefaultErrorHandler()) {
                // The old document is reloaded here, and the delete runs before the add into the
                // current document.
                val documentInfo = documentManager.getDocumentInfo(initialDocumentId)
                val oldDocumentModel = ClippingsDocumentModel(documentInfo)
                oldDocumentModel.deleteClipping(newDataHolder.clippingId)
                currentDocumentModel.addClipping(newDataHolder)
            }
        } else { // The clipping belongs to the same document
            launch(getDefaultErrorHandler()) { currentDocumentModel.updateClipping(newDataHolder) }
        }
    }

    /**
     * Returns the live holder itself after writing the current edits into it.
     */
    fun saveInstanceState(): Parcelable {
        clippingStateHolder.richTextTitle = richTextTitle
        clippingStateHolder.richTextContent = richTextContent
        clippingStateHolder.richTextNotes = richTextNotes
        return clippingStateHolder
    }

    fun loadInstanceState(stateHolder: Parcelable) {
        // Throws ClassCastException for any other Parcelable. The richText fields and the document
        // are left as they were.
        clippingStateHolder = stateHolder as ClippingStateHolder
    }

    fun openDocumentSelector() {
        val documentSelectorBundle = Bundle()
        // The selector gets the current document id and a one-element kind list.
        documentSelectorBundle.putString("Id", currentDocumentId)
        documentSelectorBundle.putStringArrayList("DocumentKind", arrayListOf("Clippings"))

        val dialogFragment = DocumentSelectorFragment()
        dialogFragment.arguments = documentSelectorBundle

        view.openDialog(dialogFragment, "DocumentSelectorFragment")
    }

    /**
     * Only the target document changes here; the clipping moves when saveChanges runs.
     */
    fun setTargetDocument(documentId: String) {
        launch(getDefaultErrorHandler()) {
            val documentInfo = documentManager.getDocumentInfo(documentId)
            val tempDocumentModel = ClippingsDocumentModel(documentInfo)
            launch(Dispatchers.Main) {
                currentDocumentModel = tempDocumentModel
                currentDocumentId = currentDocumentModel.documentId
                view.setDocumentButtonText(currentDocumentModel.title)
            }
        }
    }

    companion object
}
