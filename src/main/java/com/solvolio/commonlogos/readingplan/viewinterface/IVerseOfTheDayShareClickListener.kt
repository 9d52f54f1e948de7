/*
 * Click callback for sharing a verse-of-the-day media item together with the reading it belongs
 * to.
 */
package com.solvolio.commonlogos.readingplan.viewinterface

import com.lansavio.visualcopyapi.v1.models.MediaItemDto
import com.solvolio.documents.contracts.readingplan.ReadingInfo

interface IVerseOfTheDayShareClickListener {
    fun onVerseOfTheDayShareClick(mediaItem: MediaItemDto, reading: ReadingInfo)
}
