/*
 * Builds media-item queries for the visual copy service and fetches, renders and shares images
 * through one HttpClientVisualCopy instance. Every listing call fills a GetMediaItemsRequestDto
 * with the device's current language and sends it through the private getMediaItems. The public
 * listing methods differ only in which filters they set (Bible reference, topic query, resource or
 * media set) and which purpose list they pass: reference, quote or both. Client results are
 * nullable and are handed back unchanged, except in getMediaItemSet, which sorts the items and
 * keeps one per layout.
 */
package com.solvolio.commonlogos.visualcopy.model

import com.lansavio.visualcopyapi.v1.client.HttpClientVisualCopy
import com.lansavio.visualcopyapi.v1.models.GetMediaItemsRequestDto
import com.lansavio.visualcopyapi.v1.models.GetMediaItemsResponseDto
import com.lansavio.visualcopyapi.v1.models.MediaItemDto
import com.lansavio.visualcopyapi.v1.models.RenderImageRequestDto
import com.lansavio.visualcopyapi.v1.models.ShareDetailsDto
import com.lansavio.visualcopyapi.v1.models.ShareRequestDto
import com.lansavio.visualcopyapi.v1.models.SmartMediaFieldValueDto
import com.solvolio.architecture.CoroutineScopeBase
import java.util.Locale
import kotlin.comparisons.compareBy

class MediaItemDao : CoroutineScopeBase() {
    companion object {
        /**
         * Purpose lists shared across requests: reference lookups use the first, topic and
         * non-Bible text lookups the second, and the general listing uses both.
         */
        private val purposesReference = listOf("reference")
        private val purposesQuote = listOf("quote")
        private val purposesReferenceAndQuote = listOf("reference", "quote")
    }

    val client: HttpClientVisualCopy = HttpClientVisualCopy()

    /**
     * Unfiltered page of up to 50 items, where offset picks the page; for example, offset 50
     * requests the second page.
     */
    suspend fun getMediaItems(offset: Int): GetMediaItemsResponseDto? {
        return getMediaItems(
            GetMediaItemsRequestDto(
                language = language,
                offset = offset,
                limit = 50,
                purposes = purposesReferenceAndQuote
            )
        )
    }

    /**
     * Only listing method whose limit, generic inclusion and rendering are chosen by the caller.
     * By default it excludes generic items, unlike the selected-text variants, which always
     * include them.
     */
    suspend fun getMediaItemsForBibleReference(
        offset: Int,
        resourceId: String?,
        serializedDataTypeReference: String?,
        limit: Int = 50,
        includeGeneric: Boolean = false,
        rendering: String? = null
    ): GetMediaItemsResponseDto? {
        return getMediaItems(
            GetMediaItemsRequestDto(
                language = language,
                offset = offset,
                limit = limit,
                resourceId = resourceId,
                reference = serializedDataTypeReference,
                rendering = rendering,
                includeGeneric = includeGeneric,
                purposes = purposesReference,
            )
        )
    }

    /**
     * The topic is sent as a free-text query, and generic items are included.
     */
    suspend fun getMediaItemsForTopic(
        offset: Int, topic: String?
    ): GetMediaItemsResponseDto? {
        return getMediaItems(
            GetMediaItemsRequestDto(
                language = language,
                offset = offset,
                limit = 50,
                query = topic,
                includeGeneric = true,
                purposes = purposesQuote
            )
        )
    }


    suspend fun getMediaItemsForSelectedTextFromBible(
        offset: Int,
        resourceId: String?,
        serializedDataTypeReference: String?
    ): GetMediaItemsResponseDto? {
        return getMediaItems(
            GetMediaItemsRequestDto(
                language = language,
                offset = offset,
                limit = 50,
                resourceId = resourceId,
                reference = serializedDataTypeReference,
                includeGeneric = true,
                purposes = purposesReference,
            )
        )
    }

    suspend fun getMediaItemsForSelectedTextFromOther(
        offset: Int,
        resourceId: String?
    ): GetMediaItemsResponseDto? {
        return getMediaItems(
            GetMediaItemsRequestDto(
                language = language,
                offset = offset,
                limit = 50,
                resourceId = resourceId,
                includeGeneric = true,
                purposes = purposesQuote
            )
        )
    }


    /**
     * Returns at most one item per layout. Items are sorted by layout and then by the width of
     * their last format, and distinctBy keeps the first item of each layout. So if two fullscreen
     * items have widths 800 and 1200, the 800 one is kept. With compareBy, a null width sorts
     * before any number.
     */
    suspend fun getMediaItemSet(setId: String): List<MediaItemDto>? {
        return getMediaItems(
            GetMediaItemsRequestDto(
                language = language,
                offset = 0,
                limit = 50,
                mediaSetId = setId,
                layout = "fullscreen,widescreen,square"
            )
        )?.items
            ?.sortedWith(
                compareBy(
                    { it.layout },
                    { it.formats?.last()?.file?.width })
            )?.distinctBy { it.layout }
    }

    /**
     * Returns the rendered image bytes exactly as the client returns them, including null.
     */
    suspend fun renderImage(mediaId: String, width: Int, height: Int, fields: List<SmartMediaFieldValueDto>): ByteArray? {
        val request = RenderImageRequestDto(
            desiredWidth = width,
            desiredHeight = height,
            items = fields
        )
        return client.renderImage(mediaId, request)
    }

    suspend fun shareImage(mediaId: String, resourceId: String?, reference: String?, fieldValues: List<SmartMediaFieldValueDto>): String? {
        val request = ShareRequestDto(mediaId, ShareDetailsDto(
            resourceId = resourceId,
            reference = reference
        ), fieldValues)
        // Only the URL of the share result is kept, and it is null when the client returns no
        // result.
        return client.shareImage(mediaId, request)?.url
    }

    /**
     * Read on every access, so a locale change applies to the next request without creating a new
     * DAO.
     */
    private val language: String
        get() = Locale.getDefault().language

    /**
     * Single point through which every listing method reaches the client.
     */
    private suspend fun getMediaItems(request: GetMediaItemsRequestDto): GetMediaItemsResponseDto? {
        return client.getMediaItems(request)
    }
}
