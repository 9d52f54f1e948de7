/*
 * Holds audio-player UI state (open flag, size, resource id) in a private SharedPreferences file.
 * It also works out where playback of a resource should resume from that resource's stored reading
 * and media positions. The two position methods open the resource under a per-resource SinaiLock
 * and return a default when any step yields nothing.
 */
package com.solvolio.commonlogos.audio

import android.content.Context
import android.content.SharedPreferences
import com.solvolio.architecture.SinaiLock
import com.solvolio.commonlogos.LogosServices
import com.solvolio.digitallibrary.LogosResource
import com.solvolio.digitallibrary.LogosResourceDisplayArticle
import com.solvolio.digitallibrary.LogosResourcePosition
import com.solvolio.digitallibrary.ResourcePosition
import com.solvolio.digitallibrary.ResourcePreferences
import com.solvolio.utility.MediaUtility
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility

object AudioPreferences {

    private const val PREFERENCE_CATEGORY = "AudioPlayerPreferences"
    private const val PREFERENCE_KEY_PLAYER_SIZE = "AudioPlayerSize"
    private const val PREFERENCE_KEY_PLAYER_OPEN = "AudioPlayerOpen"
    private const val PREFERENCE_KEY_PLAYER_RESOURCE_ID = "AudioResourceId"

    /**
     * Defaults to false when the flag was never written.
     */
    val audioPlayerWasOpen: Boolean
        get() {
            return sharedPreferences.getBoolean(PREFERENCE_KEY_PLAYER_OPEN, false)
        }

    /**
     * Null until setAudioPlayerSize has stored a value; audioResourceId below behaves the same
     * way.
     */
    val audioPlayerSize: String?
        get() {
            return sharedPreferences.getString(PREFERENCE_KEY_PLAYER_SIZE, null)
        }

    val audioResourceId: String?
        get() {
            return sharedPreferences.getString(PREFERENCE_KEY_PLAYER_RESOURCE_ID, null)
        }

    /**
     * Returns 0 in these cases: the id is null, the resource does not open as a LogosResource,
     * there is no last position, or the saved milliseconds are at the end of the media. So a
     * finished track restarts from the beginning. When metadata cannot be loaded, the saved value
     * is returned without the end check.
     */
    fun getStartMilliseconds(resourceId: String?): Int {
        var startMilliseconds = 0
        resourceId?.let { id ->
            // Lock the resource while its preferences are read.
            SinaiLock.lock(id).use {
                val logosResource =
                    LogosServices.getOpenResourceHelper().openResource(id, false) as? LogosResource
                logosResource?.let {
                    val preferences =
                        LogosServices.getPreferencesManager(ApplicationUtility.getApplicationContext())
                    // Per-resource preferences hold the saved media position for each article id.
                    val resourcePreferences = ResourcePreferences(preferences, id)
                    val lastPosition = preferences.getLastPosition(logosResource)

                    lastPosition?.let {
                        val articleId =
                            logosResource.articleNumberToArticleId(lastPosition.articleNumber)
                        val mediaMetaData =
                            logosResource.loadMediaMetadataForArticleId(articleId, WorkState.NONE)
                        val millisecondsFromPreferences =
                            resourcePreferences.getMediaPosition(articleId)

                        if (mediaMetaData == null || !MediaUtility.isMillisecondsAtEndOfMedia(
                                mediaMetaData,
                                millisecondsFromPreferences
                            )
                        ) {
                            startMilliseconds = millisecondsFromPreferences
                        }
                    }
                }
            }
        }
        return startMilliseconds
    }

    /**
     * Returns the stored last position, or a fallback when that position has no media metadata.
     * Returns null when the id is null or the resource does not open as a LogosResource.
     */
    fun getLastPosition(resourceId: String?): ResourcePosition? {
        var position: ResourcePosition? = null
        resourceId?.let { id ->
            // Lock the resource while its preferences are read.
            SinaiLock.lock(id).use {
                val logosResource =
                    LogosServices.getOpenResourceHelper().openResource(id, false) as? LogosResource
                logosResource?.let {
                    val preferences =
                        LogosServices.getPreferencesManager(ApplicationUtility.getApplicationContext())
                    position = preferences.getLastPosition(logosResource)
                    val mediaMetaData = position?.let { lastPosition ->
                        val articleId =
                            logosResource.articleNumberToArticleId(lastPosition.articleNumber)
                        logosResource.loadMediaMetadataForArticleId(articleId, WorkState.NONE)
                    }
                    // This covers both no last position and a last position whose article has no
                    // media. If the article after the first display article is not a
                    // LogosResourceDisplayArticle, position keeps the stored value, which may be
                    // null.
                    if (mediaMetaData == null) {
                        // Fall back to the article after the first display article.
                        val firstArticle = logosResource.firstDisplayArticle
                        (firstArticle?.nextArticle as? LogosResourceDisplayArticle)?.let {
                            position = LogosResourcePosition(logosResource, it.article, 0)
                        }
                    }
                }
            }
        }
        return position
    }

    /**
     * apply writes to disk asynchronously, but the in-memory value is updated at once, so the
     * getters see it immediately.
     */
    fun setAudioPlayerSize(size: String) {
        sharedPreferences.edit().putString(PREFERENCE_KEY_PLAYER_SIZE, size).apply()
    }

    fun setAudioPlayerOpen(open: Boolean) {
        sharedPreferences.edit().putBoolean(PREFERENCE_KEY_PLAYER_OPEN, open).apply()
    }

    fun setAudioResourceId(resourceId: String) {
        sharedPreferences.edit().putString(PREFERENCE_KEY_PLAYER_RESOURCE_ID, resourceId).apply()
    }

    /**
     * Android caches SharedPreferences per file name, so fetching it on each access returns the
     * same instance.
     */
    private val sharedPreferences
        get() : SharedPreferences {
            return ApplicationUtility.getApplicationContext()
                .getSharedPreferences(PREFERENCE_CATEGORY, Context.MODE_PRIVATE)
        }
}
