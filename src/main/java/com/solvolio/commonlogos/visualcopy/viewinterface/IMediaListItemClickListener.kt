/*
 * Callback that receives the MediaItemDto of a clicked list entry.
 */
package com.solvolio.commonlogos.visualcopy.viewinterface

import com.lansavio.visualcopyapi.v1.models.MediaItemDto

interface IMediaListItemClickListener {
    fun onMediaItemClick(mediaItem: MediaItemDto)
}
