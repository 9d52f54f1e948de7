/*
 * Returns a verse of the day DTO, trying sources in a set order: an unexpired cached copy, then a
 * network fetch in the device locale, then a fetch in English, then whatever
 * dtoCache.getExpiredCachedDto() returns. The network is skipped when there is no connection. A
 * fetched result is saved to dtoCache with today's date. Each request asks VotdClient for a
 * widescreen image sized to the longer screen side, which is computed once.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import com.solvolio.commonlogos.votd.VerseOfTheDayDto
import com.solvolio.commonlogos.votd.VotdClient
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.DateUtility
import com.solvolio.utility.android.ApplicationUtility
import java.util.Date
import java.util.Locale

/**
 * The VerseOfTheDayManager will retrieve a VerseOfTheDay object meant for display inside a homepage.
 */
public object VerseOfTheDayManager {
    // If the desired locale for Verse Of The Day is not available, we fall back to English.
    private val FALLBACK_VERSE_OF_THE_DAY_LOCALE = Locale.ENGLISH

    // get the maximum dimension of the device screen in pixels.
    private val maxScreenDimension: Int by lazy {
        // Computed on first access and then kept for the life of the object. For example, a
        // 1080x2340 display gives 2340.
        val windowManager =
            ApplicationUtility.getApplicationContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x
        val height = size.y
        if (width > height) {
            width
        } else {
            height
        }
    }

    private val dtoCache = DtoCache(
        "com.solvolio.commonlogos.homepage.domain.factory.VerseOfTheDayManager",
        "VerseOfTheDay",
        VerseOfTheDayDto::class.java
    )

    /**
     * Gets the verse of the day.
     */
    public fun getVerseOfTheDay(): VerseOfTheDayDto? {
        val unexpiredCachedDto = dtoCache.getUnexpiredCachedDto()

        if (unexpiredCachedDto != null)
            return unexpiredCachedDto

        val today = DateUtility.getToday()

        // When offline, no request is made, so the result is whatever getExpiredCachedDto()
        // returns, which may be null.
        if (!ConnectivityUtility.isConnected(ApplicationUtility.getApplicationContext()))
            return dtoCache.getExpiredCachedDto()

        var voTD =
            getVerseOfTheDayDto(
                today,
                Locale.getDefault()
            )
        // Only languages are compared. For example, an en_GB default counts as English, so an
        // English device makes one request rather than two identical ones.
        if (voTD == null && FALLBACK_VERSE_OF_THE_DAY_LOCALE.language != Locale.getDefault().language) {
            voTD =
                getVerseOfTheDayDto(
                    today,
                    FALLBACK_VERSE_OF_THE_DAY_LOCALE
                )
        }

        if (voTD != null) {
            // The cache entry is stamped with the same date that was requested.
            dtoCache.saveToCache(voTD, today)
            return voTD
        }

        // This is reached only when every request made returned null.
        return dtoCache.getExpiredCachedDto()
    }

    private fun getVerseOfTheDayDto(date: Date, locale: Locale): VerseOfTheDayDto? {
        // maxScreenDimension is passed as both width and height, so the requested image is square
        // on the longer side.
        return VotdClient().getVerse(
            date,
            locale,
            VotdClient.Layout.Widescreen,
            maxScreenDimension,
            maxScreenDimension,
            VotdClient.FileSort.Fill
        )
    }
}
