/*
 * Finds up to three favorites whose stored Bible reference overlaps the given reference. The
 * reference is split into book and chapter pairs, and each pair becomes a LIKE pattern sent to
 * FavoritesManager. Each match's app command is parsed back into a reference. Matches that do not
 * intersect the query reference, with versification conversion, are dropped. The rest are sorted
 * by reference and then by favorite, and trimmed to RESULT_LIMIT.
 */
package com.solvolio.commonlogos.reading.actionbar.omniboxitemfactory

import com.solvolio.commonlogos.LogosServices
import com.solvolio.datatypes.IBibleReference
import com.solvolio.datatypes.IBibleReferenceRange
import com.solvolio.datatypes.IDataTypeManager
import com.solvolio.datatypes.IDataTypeReference
import com.solvolio.digitallibrary.FavoriteItem
import com.solvolio.digitallibrary.FavoritesManager
import com.solvolio.digitallibrary.VerseMapData
import com.solvolio.utility.ParametersDictionary
import com.solvolio.utility.android.ApplicationUtility

class FavoritesReferenceQuery(val reference: IBibleReference, val verseMapData: VerseMapData?) {

    private val favoriteTypeHelper = FavoriteTypeHelper()

    fun getFavorites(): List<FavoriteItem> {
        val bookChapters = getBookChapters(reference)

        val appCommands = bookChapters.map { createAppCommandLikeParam(it) }

        // The pattern query matches only by book and chapter. The intersect filter narrows that to
        // real overlap, and sorted() orders the survivors through FavoriteAndReference.compareTo.
        return favoritesManager.getFavoritesLike(appCommands, emptyList())
            .filter(favoriteTypeHelper::isValidFavorite)
            .map { FavoriteAndReference(it, getReference(it.appCommand)) }
            .filter { it.reference != null }
            .filter { it.reference?.let { reference.intersectsWithConversion(it) } ?: false }
            .sorted()
            .take(RESULT_LIMIT)
            .map { it.favorite }
    }

    /**
     * The top-level "Reference" entry is used first. Otherwise "Key" is parsed as a nested
     * ParametersDictionary and its "ref" entry is loaded. The result is null when neither entry is
     * present.
     */
    private fun getReference(appCommand: ParametersDictionary): IDataTypeReference? {
        val referenceText = appCommand["Reference"]
        return if (referenceText != null) {
            dataTypeManager.tryLoadReference(referenceText)
        } else {
            appCommand["Key"]?.let {
                ParametersDictionary(it)["ref"]?.let {
                    dataTypeManager.tryLoadReference(it)
                }
            }
        }
    }

    private fun getBookChapters(reference: IBibleReference): List<BookChapter> {
        return if (reference is IBibleReferenceRange) {
            val startReference = reference.startReference as IBibleReference
            val endReference = reference.endReference as IBibleReference

            // A range within one book whose chapters are numeric expands to each chapter; for
            // example, chapters 3 to 5 give 3, 4 and 5. Any other range lists every chapter of
            // every book from start to end through verseMapData, and yields no pairs when
            // verseMapData is null.
            if (startReference.book == endReference.book && startReference.chapter.isInt() && endReference.chapter.isInt()) {
                (startReference.chapter.toInt()..endReference.chapter.toInt())
                    .map { BookChapter(startReference.book, it.toString()) }
            } else {
                (startReference.book..endReference.book)
                    .flatMap { verseMapData?.getBookFromCanonicalBookNo(it)?.chapters?.map { chapter -> BookChapter(it, chapter.number) } ?: emptyList() }
            }
        } else {
            // A single reference gives one pair. A null chapter is written into the pattern as the
            // text "null".
            listOf(BookChapter(reference))
        }
    }

    // LIKE pattern matching favorites for the given book and chapter
    private fun createAppCommandLikeParam(it: BookChapter) =
        "%bible%.${it.book}.${it.chapter}%"

    fun String.isInt(): Boolean = this.toIntOrNull() != null

    data class BookChapter(val book: Int, val chapter: String?) {
        constructor(reference: IBibleReference) : this(reference.book, reference.chapter)
    }

    data class FavoriteAndReference(val favorite: FavoriteItem, val reference: IDataTypeReference?) : Comparable<FavoriteAndReference> {
        override fun compareTo(other: FavoriteAndReference): Int {
            if (reference != null) {
                // A null reference here falls through to ordering by favorite. getFavorites never
                // sorts such entries, because it filters them out first.
                val refCompareTo = reference.compareToUnconvertedDataTypeReference(other.reference, false)
                if (refCompareTo != 0) {
                    return refCompareTo
                }
            }

            return favorite.compareTo(other.favorite)
        }
    }

    companion object {
        /**
         * These instances are shared by all queries and fetched once, when the companion object is
         * initialised.
         */
        private val favoritesManager = FavoritesManager.getInstance()
        private val dataTypeManager: IDataTypeManager = LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())

        private const val RESULT_LIMIT = 3
    }
}
