package com.lansavio.sermonsapi.client

import com.lansavio.sermonsapi.models.GetPresenterContentRequestDto
import com.lansavio.sermonsapi.models.GetPresenterContentResponseDto
import com.lansavio.sermonsapi.models.GetSermonDocumentRequestDto
import com.lansavio.sermonsapi.models.GetSermonDocumentResponseDto
import com.lansavio.sermonsapi.models.GetSermonRichTextContentRequestDto
import com.lansavio.sermonsapi.models.GetSermonRichTextContentResponseDto
import com.lansavio.sermonsapi.models.GetTextForReferenceRequestDto
import com.lansavio.sermonsapi.models.GetTextForReferenceResponseDto
import com.lansavio.sermonsapi.models.ScanForReferencesRequestDto
import com.lansavio.sermonsapi.models.ScanForReferencesResponseDto
import com.lansavio.sermonsapi.models.SetSermonContentRequestDto
import com.lansavio.sermonsapi.models.SetSermonContentResponseDto
import com.lansavio.sermonsapi.models.SetSermonTitleRequestDto
import com.lansavio.sermonsapi.models.SetSermonTitleResponseDto

/**
 * Every call suspends, so callers must run it from a coroutine. Each method takes one request DTO
 * and returns one response DTO, and implementations may throw rather than return when a call
 * fails.
 */
interface SermonsApi {

    // Gets a rich text representation of the sermon.
    suspend fun getSermonRichTextContent(dto: GetSermonRichTextContentRequestDto): GetSermonRichTextContentResponseDto

    // Returns the content needed for the presenter.
    suspend fun getPresenterContent(dto: GetPresenterContentRequestDto): GetPresenterContentResponseDto

    // Gets the sermon document.
    suspend fun getSermonDocument(dto: GetSermonDocumentRequestDto): GetSermonDocumentResponseDto

    // Stores the sermon content.
    suspend fun setSermonContent(dto: SetSermonContentRequestDto): SetSermonContentResponseDto

    // Stores the sermon title.
    suspend fun setSermonTitle(dto: SetSermonTitleRequestDto): SetSermonTitleResponseDto

    // Scans the sermon for references.
    suspend fun scanForReferences(dto: ScanForReferencesRequestDto): ScanForReferencesResponseDto

    // Returns the text for a reference.
    suspend fun getTextForReference(dto: GetTextForReferenceRequestDto): GetTextForReferenceResponseDto
}
