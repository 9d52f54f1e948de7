package com.solvolio.digitallibrary.search

import java.util.regex.Pattern

/**
 * Turns a whitespace-separated query into one whole-word, case-insensitive pattern per word;
 * setQuery must run before any matching, or reading patterns throws.
 */
internal class MultiPatternMatcher {
    lateinit var patterns: List<Pattern>
        private set

    fun setQuery(query: String) {
        // Trimming first keeps leading or trailing spaces from producing an empty word; an
        // all-blank query still yields one empty-word pattern.
        val patternStrings = query.trim().split(SEARCH_WORD_SEPARATOR)
        patterns = patternStrings.map { buildPattern(it) }
    }

    fun getMatchesByMilestone(text: String, start: Int, end: Int, offset: Int, milestonesAvailable: Boolean,
                              matchPositionFinder: MatchPositionFinder): List<List<Match>> {
        var iterMatches: List<List<Match>> = emptyList()
        // The end is clamped to text.length - 1, so the last character of text is never searched
        // even when end reaches past it.
        val unindexedText = text.substring(start, Math.min(end, text.length - 1))
        val matches = getAllCompleteMatches(unindexedText)
        if (matches.isNotEmpty()) {
            // compute absolute positions for matches
            for (match in matches) {
                // Match offsets are relative to the substring, so both the caller's offset and
                // start are added back, e.g. 100 + 20 + 5 = 125.
                match.resourcePosition = matchPositionFinder.createPositionFromIndexedOffset(offset + start + match.start)
                if (milestonesAvailable) {
                    match.milestone = matchPositionFinder.getMilestone(match.resourcePosition!!)
                }
            }
            iterMatches = if (milestonesAvailable) {
                // Each verse must contain every query word, so the required count is the number of
                // patterns.
                getCompleteMatchesByVerse(matches, patterns.size)
            } else {
                listOf(matches)
            }
        }
        return iterMatches
    }

    /**
     * Returns the matches of all search query words, sorted by start position.
     * Returns an empty list unless every query word matches.
     */
    fun getAllCompleteMatches(text: String): List<Match> {
        val allCompleteMatches: MutableList<Match> = ArrayList()
        val matchers = patterns.map { it.matcher(text) }
        for (matcher in matchers) {
            // Any word with no hit at all means no complete match anywhere, so collection is
            // skipped.
            if (!matcher.find()) {       // check if this is a complete match
                return listOf()
            }
        }
        for ((queryPartIndex, matcher) in matchers.withIndex()) {
            // The earlier find() consumed the first hit; reset rewinds so that hit is collected
            // too.
            matcher.reset()
            while (matcher.find()) {
                allCompleteMatches.add(Match(matcher.start(), matcher.end(), queryPartIndex))
            }
        }
        return allCompleteMatches.sortedBy { it.start }
    }

    /**
     * Group matches by Bible verse.
     * @param numReqdPerVerse The number of distinct terms needed in a match within a milestone.
     * In the current implementation, matches should contain all search query words,
     * so this value is the number of words in the search query
     * @return a list of passages. Those passages have complete matches meaning
     * each passage contains at least one match per term/pattern.
     */
    fun <T : IMatchGrouping> getCompleteMatchesByVerse(matches: List<T>, numReqdPerVerse: Int): List<List<T>> {
        val verseMatches = LinkedHashMap<String, MutableList<T>>()
        for (match in matches) {
            val verse = match.getVerse()
            val verseMatch = verseMatches.getOrPut(verse) { ArrayList() }
            verseMatch.add(match)
        }
        val completeVerseMatches = LinkedHashMap<String, List<T>>()
        for ((verse, value) in verseMatches) {
            // Counts distinct patterns per verse; repeated hits of one word add nothing to the
            // count.
            val matchPatterns = HashSet<Any>()
            val matchesPerVerse: MutableList<T> = ArrayList()
            for (match in value) {
                if (matchPatterns.add(match.patternMatched())) {
                    matchesPerVerse.add(match)
                }
            }
            if (matchesPerVerse.size == numReqdPerVerse) {
                // The full list, repeats included, is kept for a complete verse, not just the
                // first hit of each pattern.
                completeVerseMatches[verse] = value
            }
        }
        return completeVerseMatches.entries.map { it.value }
    }

    // patterns match whole words. i.e. "word" is not matched within "sword"
    private fun buildPattern(query: String): Pattern {
        // Escaping makes regex metacharacters in the word match literally.
        val pattern = Regex.escape(query)
        val patternWithWordBounds = String.format("\\b%s\\b", pattern)
        return Pattern.compile(patternWithWordBounds, Pattern.CASE_INSENSITIVE
                or Pattern.UNICODE_CASE)
    }

    companion object {
        private val SEARCH_WORD_SEPARATOR = "\\s+".toRegex()
    }
}
