/*
 * Supplies reading-plan templates through an expiring DtoCache and creates or renames reading-plan
 * documents. getPlanTemplates returns an unexpired cached list directly. An expired list is
 * returned at once while a coroutine refreshes it. With nothing cached, it either fetches on the
 * calling thread or, on the UI thread, returns an empty list and fetches in the background.
 * fetchAndCache runs only when connected: it loads the service templates, adds the all-Bible
 * entry, sorts by title and stores the list for one week. Both createReadingPlan overloads build a
 * document, give it a unique title, set its range from the template, save it, and save again when
 * schedule generation returns true.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

import android.text.format.DateUtils
import android.util.Log

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.getString
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.documents.contracts.readingplan.IReadingPlanDocument
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument
import com.solvolio.documents.contracts.readingplan.ReadingPlanFrequencyDays
import com.solvolio.documents.contracts.readingplan.ReadingPlanFrequencyMode
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplate
import com.solvolio.documents.contracts.readingplan.ReadingPlanTemplateService
import com.solvolio.utility.AlphanumComparator
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ThreadUtility

import java.util.Date

import kotlinx.coroutines.launch

class ReadingPlanClient : CoroutineScopeBase() {
    companion object {
        /**
         * The null templateId marks this entry as the whole-Bible plan, which makes the
         * createReadingPlan overloads call setRange with true and no template id.
         */
        private val ALL_BIBLE_TEMPLATE = ReadingPlanTemplate().apply {
            title = getString(R.string.reading_plan_template_all_bible_title)
            description = getString(R.string.reading_plan_template_all_bible_title)
            templateId = null
        }
    }

    /**
     * The two strings key the cached entry, and the class tells the cache what type to rebuild it
     * as.
     */
    private val dtoCache = DtoCache(
        "com.solvolio.commonlogos.homepage.domain.client.ReadingPlanClient",
        "ReadingPlanTemplateList",
        ReadingPlanTemplateListDto::class.java)

    /**
     * Serializes the cache checks between callers on this instance. Launched fetches run outside
     * the lock, so two refreshes can overlap.
     */
    @Synchronized
    fun getPlanTemplates(): List<ReadingPlanTemplate> {
        val unexpiredCacheDto = dtoCache.getUnexpiredCachedDto()
        if (unexpiredCacheDto != null) {
            return unexpiredCacheDto.readingPlanTemplateList
        }

        val expiredCacheDto = dtoCache.getExpiredCachedDto()
        if (expiredCacheDto == null) {
            // A remote request is not made on the UI thread. The caller gets an empty list now,
            // and a later call can find the list the background fetch cached.
            if (ThreadUtility.isUIThread()) {
                Log.e("ReadingPlanClient", "Cannot make remote request on UI thread")

                launch(defaultErrorHandler) {
                    fetchAndCache()
                }

                return listOf<ReadingPlanTemplate>()
            }

            // Blocks the calling thread on the fetch. When offline, fetchAndCache returns null,
            // which becomes an empty list.
            return fetchAndCache() ?: listOf<ReadingPlanTemplate>()
        }

        // Expired data is still served immediately, and the refresh only replaces the cache for
        // later calls.
        launch(defaultErrorHandler) {
            fetchAndCache()
        }

        return expiredCacheDto.readingPlanTemplateList
    }

    /**
     * Warms the cache without returning anything, and launches a fetch only when the cached list
     * is expired or absent.
     */
    fun cachePlanTemplates() {
        if (dtoCache.isExpiredOrEmpty()) {
            launch(defaultErrorHandler) {
                fetchAndCache()
            }
        }
    }

    /**
     * Fire-and-forget: the document is created in a coroutine, and errors go to
     * defaultErrorHandler instead of the caller.
     */
    fun createReadingPlan(template: ReadingPlanTemplate) {
        launch(defaultErrorHandler) {
            val document = CommonLogosServices.getDocumentManager()!!.makeNewDocument(ReadingPlanDocument.getDocumentKind()) as ReadingPlanDocument
            val initialTitle = com.solvolio.commonlogos.app.getString(R.string.reading_plan_template_title, template.title)
            val documentTitle = CommonLogosServices.getDocumentManager()!!.generateUniqueDocumentTitle(
                initialTitle, document.documentInfo.documentId, document.documentInfo.documentKind)

            val templateId = template.templateId
            // A non-null id selects that template's range. A null id, as on ALL_BIBLE_TEMPLATE,
            // passes true and no template id instead.
            if(templateId != null) {
                document.setRange(false, null, template.title, false, templateId)
            }
            else {
                document.setRange(true, null, template.title, false, null)
            }

            document.title = documentTitle
            document.saveDocument()
            // The first save happens before schedule generation. The second save persists its
            // changes and is skipped when it reports false.
            if(CommonLogosServices.getReadingPlanManager().generateScheduleForReadingPlan(document, template.templateId)) {
                document.saveDocument()
            }
        }
    }

    /**
     * Runs on the calling thread. The new title passes through generateUniqueDocumentTitle with
     * the plan's own id and kind before it is saved.
     */
    fun renamePlan(readingPlanId: String, title: String) {
        val readingPlan = CommonLogosServices.getReadingPlanManager().getReadingPlan(readingPlanId)
        val uniqueTitle = CommonLogosServices.getDocumentManager()!!.generateUniqueDocumentTitle(title, readingPlan.documentInfo.documentId, readingPlan.documentInfo.documentKind)
        readingPlan.title = uniqueTitle
        readingPlan.saveDocument()
    }

    /**
     * Returns null without touching the cache when there is no connection, so any existing cached
     * list, expired or not, stays in place.
     */
    private fun fetchAndCache(): List<ReadingPlanTemplate>? {
        if(ConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext())) {
            var readingPlanTemplateList = this.loadAvailableTemplates()
            // cached template list expires after seven days
            val expirationDate = Date(Date().getTime() + DateUtils.WEEK_IN_MILLIS)
            dtoCache.saveToCache(ReadingPlanTemplateListDto(readingPlanTemplateList), expirationDate)
            return readingPlanTemplateList
        }

        return null
    }

    /**
     * The service is closed by use once its templates are read. The list is then extended and
     * sorted in place before it is returned.
     */
    private fun loadAvailableTemplates(): MutableList<ReadingPlanTemplate> {
        val readingPlanTemplateServiceList: MutableList<ReadingPlanTemplate>
        ReadingPlanTemplateService().use { readingPlanTemplateService ->
            readingPlanTemplateServiceList = readingPlanTemplateService.templates
        }

        readingPlanTemplateServiceList.add(ALL_BIBLE_TEMPLATE)
        readingPlanTemplateServiceList.sortWith(Comparator { readingPlanTemplate1, readingPlanTemplate2 ->
            AlphanumComparator.INSTANCE.compare(readingPlanTemplate1.title, readingPlanTemplate2.title)
        })

        return readingPlanTemplateServiceList
    }

    /**
     * Synchronous overload: it sets the resource and start date, uses the caller's title, passes
     * the frequency settings to schedule generation and returns the saved document.
     */
    fun createReadingPlan(resource: IResourceInfo, template: ReadingPlanTemplate, title: String, frequencyMode: ReadingPlanFrequencyMode, frequencyDays: ReadingPlanFrequencyDays, startDate: Date): IReadingPlanDocument {
        val document = CommonLogosServices.getDocumentManager()!!.makeNewDocument(ReadingPlanDocument.getDocumentKind()) as ReadingPlanDocument
        document.setResourceId(resource.resourceId)
        document.setStartDate(startDate)
        val documentTitle = CommonLogosServices.getDocumentManager()!!.generateUniqueDocumentTitle(title, document.documentInfo.documentId, document.documentInfo.documentKind)

        val templateId = template.templateId
        if(templateId != null) {
            document.setRange(false, null, template.title, false, templateId)
        }
        else {
            document.setRange(true, null, template.title, false, null)
        }

        document.setTitle(documentTitle)
        document.saveDocument()
        if(CommonLogosServices.getReadingPlanManager().generateScheduleForReadingPlan(document, template.templateId, frequencyMode, frequencyDays)) {
            document.saveDocument()
        }

        return document
    }
}
