package com.solvolio.commonlogos.reports

import com.lansavio.libraryreportsapi.v1.models.ReportKeyDto
import com.solvolio.utility.KeepForProguard

/**
 * Holds a [ReportKeyDto] together with its template and optional URL mapper and feature settings.
 */
@KeepForProguard
data class KeyData(
    val reportKey: ReportKeyDto,

    val template: String,

    val urlMapperBaggageImagePrefix: String? = null,

    val urlMapperExternalImagePrefix: String? = null,

    val urlMapperExternalUrlPrefix: String? = null,

    val urlMapperUseMediaSearchReferences: Boolean? = null,

    val supportsTimeline: Boolean? = null,

    val supportsCounselingTheme: Boolean? = null,

    val supportsBibleSenseLexicon: Boolean? = null,

    val supportsMediaSearch: Boolean? = null,

    val isSourceLink: Boolean? = null,
)
