/*
 * Holds an author's optional name as a v1 model object.
 */
package com.lansavio.visualcopyapi.v1.models

data class AuthorDto(
    val name: String? = null
)
