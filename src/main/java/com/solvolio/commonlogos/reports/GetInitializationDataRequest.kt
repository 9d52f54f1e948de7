package com.solvolio.commonlogos.reports

import com.solvolio.utility.KeepForProguard

/**
 * @param availableLocales The list of locales supported by the Logos client
 * @param supportedSectionKinds The types of sections supported by the client
 */
@KeepForProguard
@Suppress("EmptyClassBlock")
data class GetInitializationDataRequest(
    val availableLocales: List<String>,
    val supportedSectionKinds: List<String>
)
