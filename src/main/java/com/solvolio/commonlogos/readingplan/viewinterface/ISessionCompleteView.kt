/*
 * Contract for the session-complete screen. It loads media items with their reading, toggles
 * progress, and receives an image file to share with an optional URL.
 */
package com.solvolio.commonlogos.readingplan.viewinterface

import com.lansavio.visualcopyapi.v1.models.MediaItemDto
import com.solvolio.documents.contracts.readingplan.ReadingInfo
import java.io.File

interface ISessionCompleteView{
    fun load(mediaItems: List<MediaItemDto>, readingInfo: ReadingInfo)
    fun onImageReadyToShare(url: String?, file: File)
    fun showProgressBar(show:Boolean)
}
