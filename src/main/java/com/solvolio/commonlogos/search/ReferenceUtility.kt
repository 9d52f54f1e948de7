/*
 * Recognizes Bible references in search text and wraps recognized ones in angle brackets; parsing
 * uses the Bible data type's format info for the current locale.
 */
package com.solvolio.commonlogos.search

import com.solvolio.datatypes.CommonDataTypes
import com.solvolio.datatypes.IDataTypeReference

class ReferenceUtility {
    private val bibleFormatInfo = CommonDataTypes.getInstance().bibleDataType.currentLocaleFormatInfo

    fun isReference(searchText: String): Boolean {
        return parseReference(searchText) != null
    }

    fun parseReference(searchText: String?): IDataTypeReference? {
        // Only text with an inner space or any '<' is parsed: 'John 3:16' is tried, while
        // 'John3:16' returns null without parsing.
        return if (searchText != null && (searchText.trim { it <= ' ' }.contains(" ") || searchText.contains("<"))) {

            // Remove markup, etc.
            val regEx = BIBLE_REFERENCE_MARKER_CHARS_REGEX.toRegex()
            // Strips a case-insensitive '<bible ' and every angle bracket, so '<Bible John 3:16>'
            // parses as 'John 3:16'.
            val referenceText = searchText.trim { it <= ' ' }.replace(regEx, "")
            bibleFormatInfo.parseReference(referenceText)
        } else {
            null
        }
    }

    /**
     * Text that already contains '<' is returned unchanged, while ' John 3:16 ' becomes '<John
     * 3:16>' after trimming.
     */
    fun markupIfBibleReference(nullableSearchText: String?): String? {
        return if (nullableSearchText != null && !nullableSearchText.contains("<") &&
            isReference(nullableSearchText)) {
            "<" + nullableSearchText.trim { it <= ' ' } + ">"
        } else nullableSearchText
    }

    companion object {
        private const val BIBLE_REFERENCE_MARKER_CHARS_REGEX = "(?i)<bible |[><]"
    }
}
