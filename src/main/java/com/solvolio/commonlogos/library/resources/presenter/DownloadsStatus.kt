/*
 * Snapshot of download progress: visibility, total count and completed fraction.
 */
package com.solvolio.commonlogos.library.resources.presenter

data class DownloadsStatus(val show: Boolean, val totalDownloads: Int, val fractionDone: Float)
