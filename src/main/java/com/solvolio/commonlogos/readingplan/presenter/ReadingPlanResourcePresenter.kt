/*
 * Opens the resource named by a reading plan entry on a background coroutine and builds a
 * navigation request aimed at the entry's text range. It then estimates reading time for that
 * range and hands navigation arguments to the view on the main thread. makePendingRequest drives
 * the whole flow. Opening and range parsing run under a SinaiLock keyed by resource id, and
 * calculateTimeToRead takes that lock again afterwards. timeToRead is written by the background
 * work and read from outside.
 */
package com.solvolio.commonlogos.readingplan.presenter

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.architecture.SinaiLock
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.HistoryOptions
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.NavigationSource
import com.solvolio.commonlogos.PaneLinkOptions
import com.solvolio.commonlogos.ResourceLocationRequirement
import com.solvolio.commonlogos.reading.ReadingPanelNavigationArguments
import com.solvolio.commonlogos.readingplan.viewinterface.IReadingPlanResourceView
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelNavigationRequest
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility
import com.solvolio.digitallibrary.ContextualizedRange
import com.solvolio.digitallibrary.IPreferencesManager
import com.solvolio.digitallibrary.InlineSearchDisplayData
import com.solvolio.digitallibrary.LogosResourceTextRange
import com.solvolio.digitallibrary.Resource
import com.solvolio.digitallibrary.ResourcePosition
import com.solvolio.documents.contracts.readingplan.ReadingInfo
import com.solvolio.utility.android.ApplicationUtility
import kotlin.io.use
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ReadingPlanResourcePresenter(private val view: IReadingPlanResourceView) : CoroutineScopeBase() {
    companion object {
        /**
         * Created once, when the companion is first used, and shared by every presenter instance.
         */
        val preferencesManager: IPreferencesManager =
            LogosServices.getPreferencesManager(ApplicationUtility.getApplicationContext())
    }

    /**
     * Minutes of reading; stays 0.0 until a request with a parsed range completes.
     */
    var timeToRead: Double = 0.0
        private set

    /**
     * Divides the range's indexed-offset span by a per-language rate, comparing only the first two
     * characters of the language.
     */
    private fun calculateTimeToRead(resource: Resource, textRange: LogosResourceTextRange) {
        SinaiLock.lock(resource.resourceId).use {
            val length = textRange.end.indexedOffset - textRange.start.indexedOffset
            // reading speed per minute depends on the resource's language
            val wordsPerMinute = when (resource.language.substring(0, 2)) {
                "zh" -> 250
                "ja" -> 350
                "he" -> 800
                "ar" -> 600
                else -> 950
            }
            // For example, a span of 1900 in a language not listed uses 950 and gives 2.0.
            timeToRead = length.toDouble() / wordsPerMinute
        }
    }

    /**
     * Get the resource based on [readingInfo] and set it as the pending request.
     */
    fun makePendingRequest(readingInfo: ReadingInfo) {
        // Failures anywhere in this coroutine go to the default error handler.
        launch(getDefaultErrorHandler()) {
            val request = ResourcePanelNavigationRequest()
            // If the resource is null or the range does not parse as a LogosResourceTextRange, the
            // coroutine returns here, so the view is never notified; use still releases the lock.
            SinaiLock.lock(readingInfo.resourceId).use {
                val resource = CommonLogosServices.getOpenResourceHelper().openResource(readingInfo.resourceId)
                request.resource = resource
                val textRange = resource?.loadTextRangeFromString(readingInfo.textRange) as? LogosResourceTextRange
                    ?: return@launch
                request.inlineSearchDisplayData = InlineSearchDisplayData(listOf(ContextualizedRange(textRange)), false)
                request.position = getStartPosition(textRange, request.resource)
            }
            request.resource?.let {
                // The list built above holds exactly the one parsed range, so index 0 is that
                // range.
                if (request.inlineSearchDisplayData.contextualizedRanges.isNotEmpty()) {
                    calculateTimeToRead(it, request.inlineSearchDisplayData.contextualizedRanges[0].textRange)
                }
            }
            // View calls are made on the main thread; updateHistory runs in a child coroutine
            // launched after onRequestReady.
            launch(Dispatchers.Main) {
                val arguments = ResourcePanelUtility.createNavigateResourcePanelArgumentsForRequest(
                    ReadingPanelNavigationArguments(
                        view.panelHistoryManager.nextNavigationId,
                        NavigationSource.OTHER,
                        PaneLinkOptions.LINK_ON_NAVIGATED,
                        HistoryOptions.EXCLUDE
                    ),
                    request,
                    ResourceLocationRequirement.OPTIONAL,
                    null,
                    view.resourceHeaderFooterOptionsForPane
                )
                view.onRequestReady(arguments)
                launch {
                    view.updateHistory()
                }
            }
        }
    }

    private fun getStartPosition(
        textRange: LogosResourceTextRange,
        resource: Resource
    ): ResourcePosition {
        val lastPosition = preferencesManager.getLastPosition(resource)
        // The saved position is kept only when strictly inside the range: with offset 100 and
        // length 50, position 120 is kept, while 100 or 150 falls back to the range start.
        if (lastPosition == null || lastPosition.indexedOffset <= textRange.indexedOffset || lastPosition.indexedOffset >= textRange.indexedOffset + textRange.indexedLength) {
            return textRange.start
        }
        return lastPosition
    }
}
