/*
 * Binds the visibility and click behavior of one resource's action buttons to the IResourceInfo
 * given at construction. Clicks are routed to the library fragment, the download presenter, the
 * resource presenter, the read-later helper or an info dialog. Most handlers run the caller's
 * alsoOnClick callback before their own action, so a caller can dismiss a menu first; the
 * start-plan handler logs its tracking event even before that. The UI setup methods set VISIBLE or
 * GONE from the resource's state at the moment they are called, so they must be called again when
 * that state changes.
 */
package com.solvolio.commonlogos.library.resources.view

import android.view.View
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.library.resources.presenter.ResourceDownloadPresenter
import com.solvolio.commonlogos.library.resources.presenter.ResourcePresenter
import com.solvolio.commonlogos.library.resources.viewinterface.ILibraryParentFragment
import com.solvolio.commonlogos.readingprogress.ReadingProgressManager
import com.solvolio.commonlogos.resourceinfo.view.ResourceInfoFragment
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.JavaResourceInfoUtility
import com.solvolio.digitallibrary.ReadLaterHelper

/**
 * Sets up actions such as onClickListener to an IResourceInfo object.
 */
class ResourceActionHandlers(val info: IResourceInfo, private val libraryFragment: ILibraryParentFragment, private val downloadPresenter: ResourceDownloadPresenter, private val resourcePresenter: ResourcePresenter) {
    /**
     * Read once at construction; the audio, info and read-later handlers use this copy, while the
     * download and reset handlers read info.resourceId at click time.
     */
    val resourceId: String = info.resourceId

    fun setupAudioButtonUI(audioButton: View) {
        // Both checks must pass: a resource that is an audio target but has no available audio
        // source gets GONE, which also frees its layout space.
        if (IResourceInfoUtility.isAudioTarget(info) && JavaResourceInfoUtility.isAudioSourceAvailable(info)) {
            audioButton.visibility = View.VISIBLE
        } else {
            audioButton.visibility = View.GONE
        }
    }

    @JvmOverloads
    fun setupAudioButtonHandler(audioButton: View, alsoOnClick: () -> Unit = {}) {
        audioButton.setOnClickListener {
            alsoOnClick()
            libraryFragment.handleResourceSelected(resourceId, true)
        }
    }

    @JvmOverloads
    fun setupDownloadButtonHandler(downloadButton: View, alsoOnClick: () -> Unit = {}) {
        downloadButton.setOnClickListener {
            alsoOnClick()
            downloadPresenter.onDownloadClicked(info.resourceId)
        }
    }

    fun setupRemoveButtonHandler(removeButton: View, alsoOnClick: () -> Unit) {
        removeButton.setOnClickListener {
            alsoOnClick()
            // Wraps the single resource in a one-element list to use the presenter's list-based
            // removal.
            downloadPresenter.remove(listOf(info))
        }
    }

    fun setupSearchButtonHandler(searchButton: View, alsoOnClick: () -> Unit) {
        searchButton.setOnClickListener {
            alsoOnClick()
            resourcePresenter.search(info)
        }
    }

    fun setupStartReadingPlanButtonHandler(startPlanButton: View, alsoOnClick: () -> Unit) {
        startPlanButton.setOnClickListener {
            TrackerUtility.sendEvent("Library", "Start Plan")
            alsoOnClick()
            resourcePresenter.startReadingPlan(info)
        }
    }

    fun setupInfoButtonHandler(infoButton: View, alsoOnClick: () -> Unit) {
        infoButton.setOnClickListener {
            alsoOnClick()
            TrackerUtility.sendEvent("Library", "View Book Info", "resourceId", resourceId)
            // The cast requires the fragment to be a LibraryFragmentBase, or the click throws
            // ClassCastException; requireActivity also throws if the fragment is detached. The
            // class's canonical name serves as the dialog tag.
            ResourceInfoFragment.newInstance(resourceId)
                    .show((libraryFragment as LibraryFragmentBase).requireActivity().supportFragmentManager, ResourceInfoFragment::class.java.canonicalName)
        }
    }

    fun setupResetReadingProgressButtonUI(resetReadingProgressButton: View) {
        // Checked only once, when this method runs; the button does not update if progress changes
        // later.
        if (ReadingProgressManager.getInstance().isReadingProgress(info.resourceId)) {
            resetReadingProgressButton.visibility = View.VISIBLE
        } else {
            resetReadingProgressButton.visibility = View.GONE
        }
    }

    fun setupResetReadingProgressButtonHandler(resetReadingProgressButton: View, alsoOnClick: () -> Unit) {
        resetReadingProgressButton.setOnClickListener {
            alsoOnClick()
            resourcePresenter.resetReadingProgress(info.resourceId)
        }
    }

    /**
     * inReadLater is captured when the listener is set, so every later click repeats the same add
     * or remove until the handler is set up again.
     */
    fun setupReadLaterButtonHandler(readLaterButton: View, inReadLater: Boolean, afterAdd: () -> Unit, alsoOnClick: () -> Unit) {
        readLaterButton.setOnClickListener {
            alsoOnClick()
            if (inReadLater) {
                ReadLaterHelper.removeFromReadLater(resourceId)
            } else {
                TrackerUtility.sendEvent("Library", "Add to Read Later")
                // afterAdd runs only when addToReadLater returns true; the remove branch has no
                // callback and sends no tracking event.
                if (ReadLaterHelper.addToReadLater(resourceId)) {
                    afterAdd()
                }
            }
        }
    }
}
