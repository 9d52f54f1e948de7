/*
 * Groups three integers: book, chapter count and maximum verse.
 */
package com.solvolio.notestool

data class BookChapVerses internal constructor(val book: Int, val chapters: Int, val maxVerse: Int)
