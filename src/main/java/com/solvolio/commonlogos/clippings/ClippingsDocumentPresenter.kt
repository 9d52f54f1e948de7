/*
 * Drives a clippings-document screen by building a ClippingsDocumentModel from the document info
 * and pushing its clippings and title into the view. initialize picks between a hint and a list
 * backed by a ClippingsAdapter, which sends clicks back to this presenter. Clicks, document-info
 * changes and title edits each launch a coroutine with the default error handler, then switch to
 * Dispatchers.Main for their view calls. close detaches the adapter and then calls cancelJobs.
 */
package com.solvolio.commonlogos.clippings

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.LogosUriUtility
import com.solvolio.commonlogos.documents.IDocumentInfo
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ClippingsDocumentPresenter(
    private val view: IClippingsDocumentView,
    private val documentInfo: IDocumentInfo,
) : CoroutineScopeBase(), IClippingPresenter, IClippingClickListener {

    /**
     * updateDocumentInfo replaces this whole model, and both helpers read whichever model is
     * current.
     */
    private var documentModel: ClippingsDocumentModel = ClippingsDocumentModel(documentInfo)

    companion object

    /**
     * Call on the main thread, since it touches the view directly. With zero clippings the hint
     * shows, the list hides and the adapter is cleared. A null or blank title leaves the view's
     * current title as it is.
     */
    fun initialize() {
        if (hasClippings()) {
            view.showHintText(false)
            view.showRecyclerView(true)
            val adapter = ClippingsAdapter(getClippings(), this)
            view.setAdapter(adapter)
        } else {
            view.showHintText(true)
            view.showRecyclerView(false)
            view.setAdapter(null)
        }

        if (!documentModel.title.isNullOrBlank()) {
            documentModel.title?.let {
                view.setDocumentTitle(it)
            }
        }
    }

    fun close() {
        view.setAdapter(null)
        cancelJobs()
    }

    override fun onResourceReferenceClick(resourceId: String, resourcePosition: String) {
        this.launch(getDefaultErrorHandler()) {
            val uri = LogosUriUtility.createLogosResUri(resourceId, resourcePosition)
            launch(Dispatchers.Main) {
                view.goToScreen(ReadingFeatureArguments(uri))
            }
        }
    }

    override fun onClippingClick(clipping: ClippingBase) {
        this.launch(getDefaultErrorHandler()) {
            val fragment = createEditClippingFragment(clipping)
            launch(Dispatchers.Main) {
                view.openEditDialog(fragment)
            }
        }
    }

    private fun createEditClippingFragment(clipping: ClippingBase): ClippingEditorFragment {
        val documentId = documentInfo.documentId
        return ClippingEditorFragment.newInstance(
            documentId,
            clipping.clippingId,
        )
    }

    fun updateDocumentInfo(newDocumentInfo: IDocumentInfo) {
        this.launch(getDefaultErrorHandler()) {
            val clippingsDocumentModel = ClippingsDocumentModel(newDocumentInfo)

            launch(Dispatchers.Main) {
                // The swap happens on Main just before initialize, so the view is rebuilt from the
                // new model's clippings and title.
                this@ClippingsDocumentPresenter.documentModel = clippingsDocumentModel
                this@ClippingsDocumentPresenter.initialize()
            }
        }
    }

    fun setDocumentTitleCore(newTitle: String) {
        this.launch(getDefaultErrorHandler()) {
            documentModel.hasUserEditedTitle = true
            documentModel.setTitleCore(newTitle)
            this.launch(Dispatchers.Main) {
                // Shows newTitle exactly as passed, not whatever the model holds after
                // setTitleCore.
                view.setDocumentTitle(newTitle)
            }
        }
    }

    // region Helpers

    private fun hasClippings(): Boolean {
        return documentModel.clippings.isNotEmpty()
    }

    private fun getClippings(): List<ClippingBase> {
        return documentModel.clippings
    }

    // endregion Helpers
}
