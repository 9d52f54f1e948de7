package com.solvolio.notes.model

import android.content.Context
import android.content.SharedPreferences

import androidx.annotation.Keep

import com.lansavio.notesapi.v1.models.NoteFacetField
import com.lansavio.notesapi.v1.models.NoteFacetFilterDto
import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.solvolio.notes.view.NotesScreenType
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.model.WorkspaceManager

class NotesScreenSettings {

    private var settingsMap = mutableMapOf<NotesScreenType, NotesScreenSettingsModel>()
    private var screenHistory = mutableMapOf<Int, NotesScreenType>()

    private val preferences: SharedPreferences = ApplicationUtility.getApplicationContext().getSharedPreferences(
        "NotesToolWorksheetSectionSettings", Context.MODE_PRIVATE
    )

    private var mapper = ObjectMapper()

    init {
        // Stored JSON that has fields this model no longer knows is still read instead of failing.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        // The mix-in gives Jackson a constructor for NoteFacetFilterDto through its field, value
        // and values properties.
        mapper.addMixIn(NoteFacetFilterDto::class.java, NoteFacetFilterDtoMixIn::class.java)
        // Only fields are serialized and read, so getters and setters with side effects are never
        // called by the mapper.
        mapper.setVisibility(
            mapper.serializationConfig.defaultVisibilityChecker
            .withFieldVisibility(JsonAutoDetect.Visibility.ANY)
            .withGetterVisibility(JsonAutoDetect.Visibility.NONE)
            .withSetterVisibility(JsonAutoDetect.Visibility.NONE)
            .withCreatorVisibility(JsonAutoDetect.Visibility.NONE))
    }


    /**
     * Get the settings data for specific worksheet section
     * @param worksheetSectionId the worksheet section to get the settings
     * */
    fun setupScreenSettings(worksheetSectionId: String) {
        preferences.all
            .filterKeys { it.startsWith("${worksheetSectionId}_") }
            .forEach {
                // Keys have the form "<sectionId>_<SCREEN>", so the enum name starts one character
                // after the section id; for a section id "abc", "abc_MAIN_CATEGORIES" gives
                // MAIN_CATEGORIES. An unknown name throws.
                val screen = NotesScreenType.valueOf(it.key.substring(worksheetSectionId.length + 1))
                val model = notesSettingsModel(it.value.toString())
                settingsMap[screen] = model
        }
        // Runs after loading, so stale entries from other sections are dropped on each setup.
        removeUnusedPreferences()
    }

    /**
     * Reset settings data.
     * @param worksheetSectionId the worksheet section to reset the settings
     */
    fun resetSettings(worksheetSectionId: String) {
        screenHistory.clear()
        settingsMap.clear()
        preferences.all
            .filterKeys { it.startsWith("${worksheetSectionId}_") }
            .forEach { preferences.edit().remove(it.key).apply() }
    }

    /**
     * Set the screen history from a saved screen history path
     * @param screenHistoryString the string of screen history path
     */
    fun setScreenHistory(screenHistoryString: String?) {
        if (screenHistoryString.isNullOrBlank()) {
            // when no screen history is saved
            NotesScreenType.MAIN_CATEGORIES.let { screenHistory[it.level] = it }
        } else {
            // Each screen is stored under its level, so a later name with the same level replaces
            // an earlier one.
            for (screenName in screenHistoryString.split(",")) {
                NotesScreenType.valueOf(screenName)
                    .let { screenHistory[it.level] = it }
            }
        }
    }

    /**
     * Save the settings map to shared preference map
     * */
    fun saveScreenSettings(worksheetSectionId: String) {
        settingsMap.forEach {
            val key = "${worksheetSectionId}_${it.key}"
            val settingsString = notesScreenSettingsModelString(it.value)
            preferences.edit().putString(key, settingsString).apply()
        }
    }

    /**
     * When notes tool navigates to another screen, we need to clear the screen history after that level
     *
     * @param notesScreen the screen that current page navigates to
     */
    fun updateScreenNavigationHistory(notesScreen: NotesScreenType) {
        val level = notesScreen.level

        // Entries deeper than this level no longer belong to the path, so they and their settings
        // are dropped; screens on shallower levels stay.
        screenHistory[level] = notesScreen

        // filterKeys builds a copy, so removing from screenHistory inside forEach does not disturb
        // the iteration.
        screenHistory
            .filterKeys { it > level }
            .forEach {
                screenHistory.remove(it.key)
                settingsMap.remove(it.value)
            }
    }

    fun getScreenHistoryString(): String {
        // Sorting by level gives a path that setScreenHistory can read back in order, e.g.
        // "MAIN_CATEGORIES,<next screen>".
        return screenHistory.toSortedMap().values.joinToString(",")
    }

    /**
     * Check the current screen by looking into screen history stack
     */
    fun getCurrentScreen(): NotesScreenType? {
        // The deepest level recorded is the current screen; null only when the history is empty.
        return screenHistory.maxByOrNull { it.key }?.value
    }

    /**
     * Check the previous screen by the level
     *
     * @param screen the screen to check previous screen by level
     */
    fun getPreviousScreen(screen: NotesScreenType): NotesScreenType? {
        val prevLevel = screen.level - 1

        // Levels can have gaps, so this takes the deepest recorded level below the screen, not
        // just level - 1.
        return screenHistory
            .filterKeys { it <= prevLevel }
            .maxByOrNull { it.key }?.value
    }

    /**
     * Return the settings model for specific screen if it has any data
     */
    fun settingsForScreen(screen: NotesScreenType): NotesScreenSettingsModel? {
        return settingsMap[screen]
    }

    /**
     * Update filters settings to specific screen
     * @param screen the screen to save the current configuration of filters
     * @param filtersList the list of filters settings
     */
    fun updateFilterList(
        screen: NotesScreenType,
        filtersList: List<FilterItemModel>
    ) {
        (settingsMap[screen] ?: NotesScreenSettingsModel())
            .apply {
                this.filtersList = filtersList.toMutableList()
            }.let {
                settingsMap[screen] = it
            }
    }

    /**
     * Update search text settings to specific screen
     * @param screen the screen to save the search text settings
     * @param searchText the text we want to search
     */
    fun updateSearchText(
        screen: NotesScreenType,
        searchText: String
    ) {
        (settingsMap[screen] ?: NotesScreenSettingsModel())
            .takeIf { it.searchQuery != searchText }
            ?.apply {
                this.searchQuery = searchText
            }?.let {
                settingsMap[screen] = it
            }
    }

    fun updateCollapsedGroups(screen: NotesScreenType,
                              groupIdList: List<Long>) {
        (settingsMap[screen] ?:
                NotesScreenSettingsModel())
            .apply {
                this.collapsedGroups = groupIdList.toMutableList()
            }.let {
                settingsMap[screen] = it
            }
    }

    private fun notesScreenSettingsModelString(
        settings: NotesScreenSettingsModel
    ) : String {
        return mapper.writeValueAsString(settings)
    }

    private fun notesSettingsModel(
        notesSettingsJsonString: String
    ): NotesScreenSettingsModel {
        return mapper.readValue(notesSettingsJsonString,
            object : TypeReference<NotesScreenSettingsModel>() {})
    }

    private fun removeUnusedPreferences() {
        // check the list of all worksheet section ids and compare it to all saved preferences
        // any preference that references a section id that is NOT in the list should be removed
        val wsIDList = WorkspaceManager.currentWorkspace.worksheets.flatMap { it.sections }.map { it.id }.toSet()
        preferences.all
            .filterKeys {
                // The section id is taken as the text before the first underscore, so this relies
                // on section ids holding no underscore.
                !wsIDList.contains(it.split("_")[0])
            }
            .forEach {
                preferences.edit().remove(it.key).apply()
            }
    }

    companion object

    @Keep
    private class NoteFacetFilterDtoMixIn @JsonCreator constructor(
        @JsonProperty("field") val field: NoteFacetField,
        @JsonProperty("value") val value: String,
        @JsonProperty("values") val values: List<String>
    )
}
