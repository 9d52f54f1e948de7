/*
 * Response type with one string field that has a default, so it can be built with no arguments.
 */
package com.lansavio.sermonsapi.models

data class SetSermonTitleResponseDto(val placeholder: String = "")
