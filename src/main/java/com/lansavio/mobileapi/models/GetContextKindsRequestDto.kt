/*
 * Request body asking which context kinds a resource supports; fields optional.
 */
package com.lansavio.mobileapi.models

data class GetContextKindsRequestDto(
    val kind: SearchKind? = null,
    val resourceId: String? = null,
)
