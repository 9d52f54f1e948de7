/*
 * Handles library actions on a single resource. Most calls pass straight to the parent fragment or
 * to ReadingProgressManager. Audio selection instead runs in a coroutine launched on the
 * presenter's own scope with defaultErrorHandler.
 */
package com.solvolio.commonlogos.library.resources.presenter

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.audio.AudioController
import com.solvolio.commonlogos.audio.AudioPreferences
import com.solvolio.commonlogos.audio.MediaResourceAudioDataSource
import com.solvolio.commonlogos.audio.MediaResourceAudioRequest
import com.solvolio.commonlogos.library.resources.viewinterface.ILibraryParentFragment
import com.solvolio.commonlogos.readingprogress.ReadingProgressManager
import com.solvolio.digitallibrary.IResourceInfo
import kotlinx.coroutines.launch

class ResourcePresenter(private val libraryParentFragment: ILibraryParentFragment) : CoroutineScopeBase() {

    fun onAudioResourceSelected(resourceId: String) {
        // Preference reads happen inside the coroutine, so failures go to defaultErrorHandler
        // rather than to the caller.
        launch(defaultErrorHandler) {
            val lastPosition = AudioPreferences.getLastPosition(resourceId)
            val beginPosition = AudioPreferences.getStartMilliseconds(resourceId)
            // A resource without a saved last position is neither played nor tracked, so the call
            // does nothing for it.
            if (lastPosition != null) {
                val audioRequest = MediaResourceAudioRequest(lastPosition.saveToString(), true, beginPosition, true)
                val dataSource = MediaResourceAudioDataSource(resourceId)
                AudioController.getInstance().requestNavigation(dataSource, audioRequest)
                // The analytics event fires only after navigation has been requested.
                TrackerUtility.sendEvent("Library", "Open Audio Resource", "resourceId", resourceId)
            }
        }
    }

    fun search(resourceInfo: IResourceInfo) {
        libraryParentFragment.createSearchWorksheetSection(resourceInfo)
    }


     fun resetReadingProgress(resourceId: String) {
        ReadingProgressManager.getInstance().resetReadingProgress(resourceId)
    }

    fun startReadingPlan(info: IResourceInfo) {
        libraryParentFragment.showNewReadingPlanDialog(info)
    }
}
