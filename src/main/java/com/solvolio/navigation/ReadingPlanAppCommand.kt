/*
 * Holds reading plan navigation state: screen, plan id and title, and session and reading indices.
 * It persists this state, converts it to and from ReadingPlanFeatureArguments, and reopens it by
 * updating an existing ReadingPlan section or adding a worksheet. Loading accepts two key layouts,
 * and saving always writes the full one.
 */
package com.solvolio.navigation

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.readingplan.view.ReadingPlanFeatureArguments
import com.solvolio.commonlogos.readingplan.view.ReadingPlanScreenType
import com.solvolio.utility.ParametersDictionary

/**
 * The defaults are sessionIndex 0 and readingIndex -1. The no-argument constructor also defaults
 * the screen to READING_PLAN_DOCUMENT.
 */
class ReadingPlanAppCommand @JvmOverloads constructor(
    private var screen: String,
    private var readingPlanId: String? = null,
    private var readingPlanTitle: String? = null,
    private var sessionIndex: Int = 0,
    private var readingIndex: Int = -1
) : AppCommand("ReadingPlan2") {
    constructor(): this(ReadingPlanScreenType.READING_PLAN_DOCUMENT.name)
    /**
     * Starts from the defaults and then overwrites them from the settings through load.
     */
    constructor(settings: ParametersDictionary): this() {
        load(settings)
    }
    constructor(readingPlanFeatureArguments: ReadingPlanFeatureArguments): this(
        readingPlanFeatureArguments.screen,
        readingPlanFeatureArguments.readingPlanId,
        readingPlanFeatureArguments.readingPlanTitle,
        readingPlanFeatureArguments.sessionIndex,
        readingPlanFeatureArguments.readingIndex
    )

    fun toReadingPlanFeatureArguments(): ReadingPlanFeatureArguments {
        return ReadingPlanFeatureArguments(screen, readingPlanId, readingPlanTitle, sessionIndex, readingIndex)
    }

    override fun loadCore(parameters: ParametersDictionary) {
        // The short "Id" layout forces the document screen and leaves both indices unchanged. With
        // the settings constructor, they are therefore 0 and -1.
        if (parameters.containsKey("Id")) {
            screen = ReadingPlanScreenType.READING_PLAN_DOCUMENT.name
            readingPlanId = parameters["Id"]
            readingPlanTitle = parameters["title"]
        } else {
            screen = parameters["ReadingPlanScreen"] ?: ReadingPlanScreenType.READING_PLAN_DOCUMENT.name
            readingPlanId = parameters["ReadingPlanId"]
            readingPlanTitle = parameters["title"]
            // Absent indices take the defaults, and a non-numeric value makes toInt throw
            // NumberFormatException. For example, SessionIndex "3" with no ReadingIndex gives
            // session 3 and reading -1.
            sessionIndex = parameters["SessionIndex"]?.toInt() ?: 0
            readingIndex = parameters["ReadingIndex"]?.toInt() ?: -1
        }
    }

    /**
     * The output never contains "Id", so reloading these parameters always takes the full-layout
     * branch.
     */
    override fun saveCore(parameters: ParametersDictionary) {
        parameters[""] = "ReadingPlan"
        parameters["ReadingPlanScreen"] = screen
        parameters["ReadingPlanId"] = readingPlanId
        parameters["title"] = readingPlanTitle
        parameters["SessionIndex"] = sessionIndex.toString()
        parameters["ReadingIndex"] = readingIndex.toString()
    }

    override fun executeCore() {
        val workspaceManager = CommonLogosServices.getWorkspaceManager()
        val section = workspaceManager.findSimilarWorksheetSectionOfType("ReadingPlan")
        // Reuses a similar ReadingPlan section when one exists; otherwise it adds a new worksheet
        // with the same saved string.
        section?.let {
            workspaceManager.updateAndGoToSection(section, save().toString())
        } ?: run {
            workspaceManager.addWorksheet(save().toString(), true)
        }
    }

    override fun canExecuteCore(): Boolean = true

    companion object {

    }
}
