/*
 * Callbacks for a media item view: layouts with strings, rendered image bytes or a failed render,
 * progress visibility, and a file to share.
 */
package com.solvolio.commonlogos.visualcopy.viewinterface

import com.lansavio.visualcopyapi.v1.models.Layout
import java.io.File

interface IMediaItemView {
    fun onMediaSetReady(layoutIds: List<Layout>, layoutStrs: List<String>)

    fun onImageRendered(byteArray: ByteArray)

    fun showProgressBar(show: Boolean)

    fun onImageReadyToShare(url: String?, file: File)

    fun onImageNotRendered()
}
