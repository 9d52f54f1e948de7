/*
 * Display fields for one baggage file; only downloadState is mutable, so it can change in place.
 */
package com.solvolio.commonlogos.resourceinfo.model

import com.solvolio.digitallibrary.ResourceBaggageManager

data class BaggageDisplayData(
    val resourceId: String,
    val name: String,
    val title: String,
    val fileSize: Long,
    var downloadState: ResourceBaggageManager.FileDownloadState,
)
