/*
 * Builds fragments of SQL WHERE clauses for library catalog queries. Each helper returns a clause,
 * or an empty string when there is nothing to add, and append joins the non-empty clauses with
 * "and". Filter text is mapped to a column through the prefix before its first colon, and
 * removeFilterPrefix then strips that prefix to leave the search value.
 */
package com.solvolio.digitallibrary

import android.database.DatabaseUtils
import java.util.Locale

class LibraryCatalogSqlHelper {
    companion object

    fun append(where: StringBuilder, newClause: String?) {
        if (newClause.isNullOrEmpty()) return
        if (where.isNotEmpty()) where.append(" and ")
        where.append(newClause)
    }

    /**
     * Empty input gives "", which append skips. Otherwise each type's string form is quoted and
     * escaped, so two types give Type in ('x','y').
     */
    fun getTypeClause(types: Collection<CommonResourceType>): String {
        if (types.isEmpty()) return ""
        return types.joinToString(",", "Type in (", ")") {
            DatabaseUtils.sqlEscapeString(it.toString())
        }
    }

    fun getSearchAttrFromFilter(filter: String): String {
        // With no colon the prefix is empty and falls through to SearchText. For example,
        // "Author:Smith" lowercases to the prefix "author" and maps to Authors.
        val prefix = filter.lowercase(Locale.US).substringBefore(':', missingDelimiterValue = "");

        @Suppress("NestedBlockDepth")
        return when (prefix) {
            "title" -> "Title"
            "author" -> "Authors"
            "series" -> "Series"
            "pubdate" -> "PublicationDate"
            "epubdate" -> "ElectronicPublicationDate"
            "publisher" -> "Publishers"
            "subject" -> "Subjects"
            "abbrev" -> "AbbreviatedTitle"
            "lang" -> "Languages"
            "type" -> "Type"
            "mytag" -> "UserTags"
            "rating" -> "UserRating"
            else -> "SearchText"
        }
    }

    /**
     * Text after the first colon is kept only for a recognized prefix. "Author:Smith" becomes
     * "Smith", while "foo:bar" maps to SearchText and stays whole.
     */
    fun removeFilterPrefix(filter: String, searchAttr: String): String {
        return if (filter.contains(':') && searchAttr != "SearchText")
            filter.substringAfter(':')
        else
            filter
    }

    /**
     * When onlyAudio is false this returns "", so append adds nothing.
     */
    fun getAudioClause(onlyAudio: Boolean): String =
        if (onlyAudio) "Type Like 'lbx.media%' AND (Traits Like '%audio-source%' OR Traits Like '%media-type:audio%' OR ResourceId Like '%AUDIO' OR ResourceId Like '%:AUD%')" else ""
}
