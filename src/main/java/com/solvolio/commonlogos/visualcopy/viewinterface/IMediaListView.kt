/*
 * Callbacks for a media list view: a batch of items with the next item key, and progress
 * visibility.
 */
package com.solvolio.commonlogos.visualcopy.viewinterface

import com.lansavio.visualcopyapi.v1.models.MediaItemDto

interface IMediaListView {
    fun load(mediaItems: List<MediaItemDto>, nextMediaItemKey: Int)

    fun showProgressBar(show: Boolean)
}
