/*
 * Holds a downloading flag and matching local and total values for baggage count and for file
 * size, as read-only properties.
 */
package com.solvolio.commonlogos.resourcedownload

data class DownloadInfo(val isDownloading: Boolean,
                        val numBaggageLocal: Int,
                        val numBaggage: Int,
                        val fileSizeLocal: Long,
                        val fileSizeTotal: Long) {
}
