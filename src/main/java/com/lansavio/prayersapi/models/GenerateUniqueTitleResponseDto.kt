/*
 * Response holding the generated title, which stays null unless one is set.
 */
package com.lansavio.prayersapi.models

data class GenerateUniqueTitleResponseDto(
    val newTitle: String? = null
)
