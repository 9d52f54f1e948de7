/*
 * Share result holding one url, which stays null when not set.
 */
package com.lansavio.visualcopyapi.v1.models

data class ShareResponseDto(val url: String? = null)
