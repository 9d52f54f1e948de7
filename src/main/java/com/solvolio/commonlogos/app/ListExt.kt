package com.solvolio.commonlogos.app

/**
 * Returns a list containing [other] element inserted at the beginning of the original collection only
 * if the original collection is not empty.
 */
fun <T> List<T>.prependIfNotEmpty(other: T): List<T> = if (isNotEmpty()) listOf(other) + this else emptyList()
