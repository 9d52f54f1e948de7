package com.solvolio.commonlogos.reports

import com.lansavio.libraryreportsapi.v1.models.ApplicationFamily
import com.solvolio.utility.KeepForProguard

/**
 * @param bestLocale The client ideal app locale; the Logos client picks the best supported language for the user from the list of available languages.
 * @param collapsedSections The list of sections that should be collapsed by default.
 * @param useDarkTheme A flag controling if the Logos client should load in dark mode
 * @param useAudioPlayer A flag controling if the Logos client should use an audio player to play audio
 * @param excludedSections The list of sections that should be excluded from the Logos client
 * @param culture The culture used to format numbers and dates
 * @param applicationFamily The application family that should be used by the LibraryReports client
 * @param showSectionHeaderKebab Flag controling whether to show the context menu for each section header
 * @param supportsPassagesInBible Flag  controlling if the client supports seeing passages added to Bible
 * @param supportsSaveAsPassageList Flag controlling if the client allows users to save a section
 * */
@KeepForProguard
@Suppress("EmptyClassBlock")
data class GetInitializationDataResponse(
    val bestLocale: String,
    val collapsedSections : List<String>,
    val useDarkTheme: Boolean,
    val useAudioPlayer: Boolean? = null,
    val excludedSections: List<String>? = null,
    val culture: String,
    val applicationFamily: ApplicationFamily? = null,
    val showSectionHeaderKebab: Boolean? = null,
    val supportsPassagesInBible: Boolean? = null,
    val supportsSaveAsPassageList : Boolean? = null
)
