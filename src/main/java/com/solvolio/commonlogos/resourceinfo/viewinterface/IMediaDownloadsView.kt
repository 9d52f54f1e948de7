/*
 * Calls a media downloads screen takes to show download counts and sizes, button states and its
 * baggage list.
 */
package com.solvolio.commonlogos.resourceinfo.viewinterface

interface IMediaDownloadsView {
    fun setHeadingText(itemsDownloaded: Int, itemsAvailable: Int, sizeDownloaded: Long, sizeTotal: Long)
    fun setDownloadButton(enabled: Boolean, showCancel: Boolean)
    fun setRemoveButton(enabled: Boolean)
    fun setBaggageList()
}
