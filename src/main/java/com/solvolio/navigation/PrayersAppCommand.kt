/*
 * Holds the prayers feature state: a screen name plus optional item, parent and navigated-from
 * ids. It persists these under "Prayers"-prefixed keys and converts them to and from
 * PrayersFeatureArguments. Executing reuses an existing Prayers worksheet section when one is
 * found, and otherwise adds a new worksheet. Both paths pass the saved parameters as a string.
 */
package com.solvolio.navigation

import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.prayers.view.PrayersFeatureArguments
import com.solvolio.commonlogos.prayers.view.PrayersScreenType
import com.solvolio.utility.ParametersDictionary

class PrayersAppCommand(): AppCommand("Prayers") {
    override fun loadCore(parameters: ParametersDictionary) {
        // A missing screen falls back to PRAYER_LISTS, while the ids stay null when absent.
        screen = parameters["PrayersScreen"] ?: PrayersScreenType.PRAYER_LISTS.name
        id = parameters["PrayersId"]
        parentId = parameters["PrayersParentId"]
        navigatedFromId = parameters["PrayersNavigatedFromId"]
    }

    override fun saveCore(parameters: ParametersDictionary) {
        parameters[""] = "Prayers"
        parameters["PrayersScreen"] = screen
        parameters["PrayersId"] = id
        parameters["PrayersParentId"] = parentId
        parameters["PrayersNavigatedFromId"] = navigatedFromId
    }

    override fun executeCore() {
        val workspaceManager = CommonLogosServices.getWorkspaceManager()
        val section = workspaceManager.findSimilarWorksheetSectionOfType("Prayers")
        // An existing similar section is updated in place. Only when none exists does the elvis
        // branch add a worksheet.
        section?.let {
            workspaceManager.updateAndGoToSection(section, save().toString())
        } ?: run {
            workspaceManager.addWorksheet(save().toString(), true)
        }
    }

    var screen: String = PrayersScreenType.PRAYER_LISTS.name
    var id: String? = null
    var parentId: String? = null
    var navigatedFromId: String? = null

    override fun canExecuteCore(): Boolean = true

    /**
     * PrayersScreenType.valueOf throws IllegalArgumentException when screen is not exactly a
     * constant name, for example a screen string loaded from parameters.
     */
    fun getScreenType(): PrayersScreenType = PrayersScreenType.valueOf(screen)

    constructor(screen: String, id: String?, parentId: String?, navigatedFromId: String?): this() {
        this.screen = screen
        this.id = id
        this.parentId = parentId
        this.navigatedFromId = navigatedFromId
    }

    constructor(prayersFeatureArguments: PrayersFeatureArguments): this(prayersFeatureArguments.screen, prayersFeatureArguments.id, prayersFeatureArguments.parentId, prayersFeatureArguments.navigatedFromId) {
    }

    fun toPrayersFeatureArguments(): PrayersFeatureArguments {
        return PrayersFeatureArguments(screen, id, parentId, navigatedFromId)
    }
}
