/*
 * View operations for library resources: a download dialog for one or several resource ids, and a
 * kebab menu built from per-resource flags.
 */
package com.solvolio.commonlogos.library.resources.presenter

interface ILibraryView {
    fun showDownloadDialog(resourceId: String, hasBaggage: Boolean, baggageSizeBytes: Long)
    fun showDownloadDialog(resourceIds: List<String>, hasBaggage: Boolean, baggageSizeBytes: Long)
    /**
     * Maps are keyed by resource id.
     */
    fun showKebabMenu(isDownloadableMap : Map<String, Boolean>, isRemovableMap: Map<String, Boolean>)
}
