/*
 * Rewrites Bible subject headings so a book qualifier joins its subdivision with "--" instead of a
 * period or a space. For example, "Bible. N.T. Matthew" becomes "Bible N.T.--Matthew".
 * adjustSubjects applies the rewrite in memory to an array of headings. adjustmentSql yields
 * UPDATE statements that apply the same steps, in the same order, to the subjects column of the
 * records table. Both read the two companion maps. Kotlin's mapOf keeps insertion order, so the
 * replacements run in the order they are listed.
 */
package com.solvolio.digitallibrary

/**
 * Normalizes the punctuation of Bible subject headings.
 */
class SubjectAdjuster {
    /**
     * Returns a new array of the same length and order; the input array is left as it is. The
     * order of steps matters: the ".--" collapse has to run before the trimmed-key step can match,
     * and the key-plus-space step has to run before the bare-key step, or the space separator
     * would be left behind.
     */
    fun adjustSubjects(subjects: Array<String>): Array<String> {
        val adjusted = ArrayList<String>(subjects.size)

        for (subject in subjects) {
            var item = subject

            // Changes a term chain from subject1.--subject2 to subject1--subject2
            item = item.replace(".--", "--")
            // Trace for "Bible. N.T.--Gospels": the collapse gives "Bible. N.T--Gospels", and the
            // trimmed-key step then gives "Bible N.T.--Gospels".
            for ((key, value) in subjectReplacements) {
                // A key followed by a space starts a subdivision, so the space becomes "--". For
                // example, "Bible. N.T. Matthew" becomes "Bible N.T.--Matthew".
                item = item.replace(key + " ", value + "--")

                // Match Bibel. A.T and Bibel A.T.  NOT Bibel A.T. - subSubject
                val trimmedKey = key.trimEnd('.')
                item = item.replace(trimmedKey + "--", value + "--")
                // Catches any remaining bare key, such as a heading that is exactly "Bible. N.T.",
                // which becomes "Bible N.T.".
                item = item.replace(key, value)
            }

            // Handle Chinese punctuation
            for ((key, value) in chineseSubjectReplacements) {
                // Each occurrence of a full-width-punctuated key gets "--" appended to its
                // replacement. For example, "圣经。新约。" becomes "圣经新约--".
                item = item.replace(key, value + "--")
            }

            adjusted.add(item)
        }

        return adjusted.toTypedArray()
    }

    /**
     * Builds a fresh list on each access. Each statement has a LIKE filter, so only rows that
     * contain the pattern are rewritten. The keys and values are placed directly inside SQL string
     * literals.
     */
    val adjustmentSql: List<String>
        get() {
            // The adjustment SQL is based on the adjustSubjects(s) function
            val sql = ArrayList<String>()
            sql.add("UPDATE records SET subjects = REPLACE(subjects, '.--', '--') WHERE subjects LIKE '%.--%'")
            for ((key, value) in subjectReplacements) {
                var pattern = key + " "
                // Same rule as the key-plus-space step in adjustSubjects.
                sql.add("UPDATE records SET subjects = REPLACE(subjects, '$pattern', '$value--') WHERE subjects LIKE '%$pattern%'")
                // Match Bibel. A.T and Bibel A.T.  NOT Bibel A.T. - subSubject
                pattern = key.trimEnd('.') + "--"
                // Same rule as the trimmed-key step. It relies on the ".--" statement having run
                // first.
                sql.add("UPDATE records SET subjects = REPLACE(subjects, '$pattern', '$value--') WHERE subjects LIKE '%$pattern%'")
                pattern = key
                sql.add("UPDATE records SET subjects = REPLACE(subjects, '$pattern', '$value') WHERE subjects LIKE '%$pattern%'")
            }

            // Handle Chinese punctuation
            for ((key, value) in chineseSubjectReplacements) {
                // Same rule as the Chinese and Korean loop in adjustSubjects.
                sql.add("UPDATE records SET subjects = REPLACE(subjects, '$key', '$value--') WHERE subjects LIKE '%$key%'")
            }


            return sql.toList()
        }

    companion object {
        /**
         * Keys are headings with a period after the book name, and values are the same headings
         * without it. The keys end in ".", which the trimmed-key step strips.
         */
        private val subjectReplacements: Map<String, String> = mapOf (
            "Bibel. A.T." to "Bibel A.T.",
            "Bibel. N.T." to "Bibel N.T.",
            "Bible. A.T." to "Bible A.T.",
            "Bible. N.T." to "Bible N.T.",
            "Bible. O.T." to "Bible O.T.",
            "Bíblia. N.T." to "Bíblia N.T.",
            "Biblia. A.T." to "Biblia A.T.",
            "Biblia. N.T." to "Biblia N.T.",
            "Bíblia. A.T." to "Bíblia A.T.",
            // Afrikaans
            "Bybel. N.T." to "Bybel N.T.",
            "Bybel. O.T." to "Bybel O.T.",
        )

        /**
         * Keys use the full-width "。" as a separator. The Korean keys combine ". " with "。".
         */
        private val chineseSubjectReplacements: Map<String, String> = mapOf (
            // Chinese: Simplified
            "圣经。新约。" to "圣经新约",
            "圣经。舊约。" to "圣经舊约",
            // Chinese: Traditional
            "聖經。新约。" to "聖經新约",
            "聖經。舊约。" to "聖經舊约",
            // Korean
            "성경. 신약。" to "성경 신약",
            "성경. 구약。" to "성경 구약",
        )
    }
}
