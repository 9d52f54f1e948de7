package com.solvolio.digitallibrary.search

/**
 * Groups a match with the verse it belongs to and the index of the pattern that matched.
 */
interface IMatchGrouping {
    /**
     * Gets the verse which contains the match.
     */
    fun getVerse(): String

    fun patternMatched(): Int
}
