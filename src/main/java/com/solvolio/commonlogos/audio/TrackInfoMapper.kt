/*
 * Turns TrackInfo into MediaMetadataCompat for the media session. The album title goes under the
 * title key and the track title under the artist key, and the Int duration is widened to Long.
 */
package com.solvolio.commonlogos.audio

import android.support.v4.media.MediaMetadataCompat

object TrackInfoMapper {

    fun toMetaData(trackInfo: TrackInfo, trackTitle: String): MediaMetadataCompat {
        return MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, trackInfo.albumTitle)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, trackTitle)
            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, trackInfo.albumArtUrl)
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, trackInfo.durationMilliseconds.toLong())
            .build()
    }
}
