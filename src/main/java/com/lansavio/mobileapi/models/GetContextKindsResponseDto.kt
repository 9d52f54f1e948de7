/*
 * Lists the context kinds available for resourceId; both fields may be null.
 */
package com.lansavio.mobileapi.models

data class GetContextKindsResponseDto(
    val resourceId: String? = null,
    val contextualizationKinds: List<ContextualizationKind>? = null,
)
