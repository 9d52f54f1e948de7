package com.solvolio.navigation

import com.lansavio.libraryreportsapi.v1.client.HttpClientLibraryReports
import com.lansavio.libraryreportsapi.v1.models.GenerateRequestDto
import com.lansavio.libraryreportsapi.v1.models.ReportKeyDto
import com.lansavio.libraryreportsapi.v1.models.ReportTemplate
import com.lansavio.libraryreportsapi.v1.models.SectionInputDto
import com.lansavio.libraryreportsapi.v1.models.SectionKind
import com.solvolio.architecture.LogosCoroutineScope
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.OpenLocation
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.reports.ReportsHelper
import com.solvolio.commonlogos.reports.ReportsPanelArguments
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.digitallibrary.LicenseManager
import com.solvolio.utility.ParametersDictionary
import com.solvolio.workspace.model.WorkspaceManager

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Opens a Factbook worksheet section. When a reference is known without a title, it first
 * resolves the reference into a title through the Library Reports API before navigating.
 */
class FactbookAppCommand : AppCommand("Factbook") {
    val template: String = ReportTemplate.FACTBOOK.value

    var reference: String? = null
    var text: String? = null
    var title: String? = null
    var worksheetSectionId: String? = null
    var openLocation: OpenLocation? = null
    private val libraryReportsClient = HttpClientLibraryReports()
    private val coroutineScope = LogosCoroutineScope()

    /**
     * Coroutine [Job] for the currently running fetch for converting [reference] into a [title].
     *
     * This allows cancelling in-flight HTTP calls to the Library Reports API before starting a new one.
     */
    private var titleJob: Job? = null

    override fun loadCore(parameters: ParametersDictionary) {
        reference = parameters["Reference"]
        text = parameters["Text"]
        title = parameters["Title"]
        worksheetSectionId = parameters["WorksheetSectionId"]
    }

    override fun saveCore(parameters: ParametersDictionary) {
        // The empty key stores the command kind that identifies this state. worksheetSectionId and
        // openLocation are not saved, so they do not survive a save and load.
        parameters.put("", "Factbook")
        parameters.put("Reference", reference)
        parameters.put("Text", text)
        parameters.put("Title", title)
        parameters.put("Template", template)
    }

    override fun canExecuteCore(): Boolean {
        return LicenseManager.getInstance().isFactbookFeatureUnlocked
    }

    override fun executeCore() {
        val workspaceManager = CommonLogosServices.getWorkspaceManager()
        // An explicit worksheet section id takes precedence. Otherwise an existing Factbook
        // section is reused, and a new worksheet is added only when neither is found.
        val section = worksheetSectionId?.let { WorkspaceManager.getWorksheetSectionForId(it) }
            ?: workspaceManager.findSimilarWorksheetSectionOfType("Factbook")

        // True when a reference is set without a title.
        // Whenever a title is already known, the else branch opens the section
        // directly.
        if (reference != null && title == null) {
            // We have a reference, but no associated title.
            //
            // Kick off a request to convert the [reference] into a [title], then open the factbook.

            // Cancel any Job that might already be running.
            titleJob?.cancel()

            // Launch a new Job to fetch the title.
            titleJob = coroutineScope.launch {
                val request = GenerateRequestDto(
                    ReportKeyDto(reference),
                    Locale.getDefault().toLanguageTag(),
                    ReportsHelper.getApplicationFamily(),
                    listOf(
                        SectionInputDto(SectionKind.HEADING)
                    )
                )
                // The chain yields null if the response or body is null, but first throws
                // NoSuchElementException when sections has no HEADING entry. That throw cancels
                // the job without opening anything.
                val resolvedTitle = libraryReportsClient.generate(request)
                    ?.body()
                    ?.sections
                    ?.first { it.kind == SectionKind.HEADING }
                    ?.heading
                    ?.title

                // When no title resolves, nothing is opened at all, not even with the reference
                // alone.
                if (resolvedTitle != null) {
                    // Once the title has been resolved, switch context to the "main" thread
                    // and perform the remaining logic for constructing the factbook view.
                    launch(Dispatchers.Main) {
                        title = resolvedTitle
                        // Saved only after title is assigned, so the stored state includes the
                        // resolved title.
                        val state = save().toString()

                        // Routing to a specific reading panel needs both a location and a section
                        // id. Otherwise the shared worksheet path below is used.
                        if (openLocation != null && worksheetSectionId != null) {
                            val reportsPanelArguments = toFeatureArguments()
                            val readingFeatureArguments = ReadingFeatureArguments(
                                ReadingPanelKind.FACTBOOK,
                                reportsPanelArguments,
                                worksheetSectionId!!
                            )
                            workspaceManager.route(readingFeatureArguments, openLocation!!)
                        } else {
                            if (section != null) {
                                workspaceManager.updateAndGoToSection(section, state)
                            } else {
                                workspaceManager.addWorksheet(state, true)
                            }
                        }
                    }
                }
            }
        } else {
            val state = save().toString()
            if (section != null) {
                workspaceManager.updateAndGoToSection(section, state)
            } else {
                workspaceManager.addWorksheet(state, true)
            }
        }
    }

    /**
     * Only reference, text, title and template travel in the arguments. fromFeatureArguments
     * restores the first three, and template is always the Factbook value.
     */
    fun toFeatureArguments(): ReportsPanelArguments =
        ReportsPanelArguments(
            reference,
            text,
            title,
            template
        )

    companion object {
        fun fromFeatureArguments(args: ReportsPanelArguments): FactbookAppCommand =
            FactbookAppCommand().apply {
                reference = args.reference
                text = args.text
                title = args.title
            }
    }
}
