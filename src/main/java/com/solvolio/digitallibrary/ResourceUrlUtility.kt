/*
 * Builds cover image URLs from resource ids and tests whether a reference string starts with one
 * of a fixed set of prefixes.
 */
package com.solvolio.digitallibrary

import java.util.Locale

object ResourceUrlUtility {

    /**
     * The id loses "{}", has colons turned into underscores and is lowercased with a fixed locale,
     * so "LLS:ABC" becomes "lls_abc" on any device.
     */
    private fun getCoverImageResourceId(resourceId: String): String =
            resourceId.replace("{}", "").replace(":", "_").lowercase(Locale.US)

    /**
     * An empty id yields an empty string instead of a URL; the thumbnail variant behaves the same
     * way.
     */
    fun getCoverImageUrl(resourceId: String): String =
            if (resourceId.isEmpty()) {
                ""
            } else {
                "https://covers.logoscdn.com/${getCoverImageResourceId(resourceId)}/cover.jpg"
            }

    fun getCoverImageThumbnailUrl(resourceId: String): String =
            if (resourceId.isEmpty()) {
                ""
            } else {
                "https://covers.logoscdn.com/${getCoverImageResourceId(resourceId)}/50x80/cover.jpg"
            }

    val factbookPrefixes = listOf("bibms.", "bio.", "bk.#", "bk.\$", "bk.%",
            "bk.*", "bk.@", "bk.list:", "bk.pt:", "bk.tle:", "ct.", "lco.",
            "lemma.", "lsto.", "ws.")

    /**
     * This is a plain case-sensitive prefix test: "bk.list:x" matches, while "BK.list:x" does not.
     */
    fun isFactbookReference(reference: String) = factbookPrefixes.any { reference.startsWith(it) }
}
