package com.solvolio.commonlogos.resourcedisplay

import com.solvolio.datatypes.IBibleReference
import com.solvolio.datatypes.IPageReference
import com.solvolio.digitallibrary.Milestone
import com.solvolio.digitallibrary.Resource
import com.solvolio.digitallibrary.ResourceRelativePositionIndex
import com.solvolio.digitallibrary.VerseMapBookEntryData
import com.solvolio.digitallibrary.VerseMapChapterEntryData
import com.solvolio.digitallibrary.VerseMapData
import com.solvolio.utility.WorkState
import kotlin.math.roundToInt

/**
 * Maps a fractional position in a resource to a Bible location by interpolating between chapter
 * markers in the verse map.
 */
class RelativePositionUtility {
    companion object {

        /**
         * Returns the display title for a position, preferring a Bible reference and falling back
         * to the position index title; null when verseMapData is null or nothing matches.
         */
        @JvmStatic
        fun findTitle(relativePosition: Float,
                      relativePositionIndex: ResourceRelativePositionIndex?,
                      verseMapData: VerseMapData?): String? {
            verseMapData?.books?.forEachIndexed { i, b ->
                //If there are no chapters in the book, return book as title
                if (b.chapters.isEmpty()) {
                    // The first chapterless book met ends the search, whatever the position.
                    return verseMapData.loadReference(b, null).renderCurrentLocalePlainText()
                }

                //Skip books that end before the relative position, unless this is the last book
                if (!(b.chapters.last().relativePosition >= relativePosition)
                     && b != verseMapData.books.last()) {
                    return@forEachIndexed
                }

                //If the current book is beyond our current relative position, then check to see
                //if we should render the previous book or the one in the index
                if (b.chapters.first().relativePosition > relativePosition) {
                    if (i > 0) {
                        val prevBook = verseMapData.books[i-1]
                        // Positions before this book's first chapter are titled as the previous
                        // book's last chapter.
                        return verseMapData.loadReference(prevBook, prevBook.chapters.last()).renderCurrentLocalePlainText()
                    }
                    return relativePositionIndex?.getRelativePositionTitle(relativePosition)
                }
                //Otherwise find the chapter that contains the relative position
                else {
                    b.chapters.indices.forEach { i_c ->
                        if (b.chapters[i_c].relativePosition >= relativePosition
                            || i_c == (b.chapters.size - 1))
                        {

                            val chapter: VerseMapChapterEntryData =
                                if(i_c == 0) {
                                    b.chapters[0]
                                } else {
                                    b.chapters[i_c-1]
                                }

                            val nextChapter: VerseMapChapterEntryData =
                                if (i_c == 0 && b.chapters.size > 1)
                                    // A single-chapter book has no second marker, so its one
                                    // chapter is used and no verse is interpolated.
                                    b.chapters[1]
                                else
                                    b.chapters[i_c]

                            val verse = if (b.chapters.size == 1) 0 else findVerse(relativePosition, chapter, nextChapter)

                            // A verse past the chapter's last verse means the position sits
                            // between chapters, so the index title is used instead of an invented
                            // verse.
                            if (verse > chapter.lastVerse) {
                                return relativePositionIndex?.getRelativePositionTitle(relativePosition)
                            }
                            else if (verse > 0) {
                                verseMapData.loadReference(b, chapter, verse.toString())?.let { return it.renderCurrentLocalePlainText() }
                            }
                            else {
                                verseMapData.loadReference(b, chapter)?.let { return it.renderCurrentLocalePlainText() }
                            }
                        }
                    }
                }

            }
            return null
        }

        /**
         * Like findTitle but yields a page number or a formatted chapter label for the position.
         */
        @JvmStatic
        fun findSubTitle(relativePosition: Float,
                         relativePositionIndex: ResourceRelativePositionIndex?,
                         verseMapData: VerseMapData?, resource: Resource, subtitleChapter: String): String? {
            verseMapData?.books?.forEachIndexed { i, b ->
                //If there are no chapters in the book return nothing
                if (b.chapters.isEmpty()) {
                    // Unlike findTitle, a chapterless book yields no subtitle and stops the
                    // search.
                    return null
                }

                //Skip books that end before the relative position, unless this is the last book
                if (!(b.chapters.last().relativePosition >= relativePosition)
                    && b != verseMapData.books.last()) {
                    return@forEachIndexed
                }

                //If the current book is beyond our current relative position, then check to see
                //if we should render the previous book or the one in the index
                if (b.chapters.first().relativePosition > relativePosition) {
                    // A page milestone at the exact position takes priority over the chapter
                    // subtitle.
                    if (resource.isLocal && relativePositionIndex != null) {
                        val milestoneIndex = resource.localMilestoneIndex

                        val positionCol = relativePositionIndex?.getPosition(relativePosition, WorkState.NONE)

                        //Get milestones at the given position
                        val currentPositionMilestones : kotlin.collections.List<Milestone>? = positionCol?.let { milestoneIndex?.getMilestonesAtPosition(it) }

                        currentPositionMilestones?.also { milestones ->
                            milestones.forEach { m ->
                                val ref = m.reference
                                if (ref is IPageReference
                                    && ref.dataType.name == "page") {
                                    return m.reference.renderCurrentLocalePlainText()
                                }
                            }
                        }
                    }
                    return if (i > 0) {
                        val prevBook = verseMapData.books[i-1]
                        // subtitleChapter is a format string taking the chapter as its argument.
                        String.format(subtitleChapter, verseMapData.loadReference(prevBook, prevBook.chapters.last()).chapter)
                    } else null
                }
                //Otherwise find the chapter that contains the relative position
                else {
                    b.chapters.indices.forEach { i_c ->
                        if (b.chapters[i_c].relativePosition >= relativePosition
                            || i_c == (b.chapters.size - 1))
                        {
                            //If we have a verse map data with filled in milestones that aren't in the relative position index,
                            //we might want to check the milestone indexes for a page reference and render that instead
                            if (resource.isLocal) {
                                val milestoneIndex = resource.localMilestoneIndex

                                val positionCol = relativePositionIndex?.getPosition(relativePosition, WorkState.NONE)

                                //Get milestones at the given position
                                val currentPositionMilestones : kotlin.collections.List<Milestone>? = positionCol?.let { milestoneIndex?.getMilestonesAtPosition(it) }

                                currentPositionMilestones?.also { milestones ->
                                    milestones.forEach { m ->
                                        var ref = m.reference
                                        if (ref is IPageReference
                                            && ref.dataType.name == "page") {
                                            return m.reference.renderCurrentLocalePlainText()
                                        }
                                    }
                                }
                            }

                            val chapter: VerseMapChapterEntryData =
                                if(i_c == 0) {
                                    b.chapters[0]
                                } else {
                                    b.chapters[i_c-1]
                                }
                            val nextChapter: VerseMapChapterEntryData =
                                if (i_c == 0 && b.chapters.size > 1)
                                    b.chapters[1]
                                else
                                    b.chapters[i_c]
                            val verse = if (b.chapters.size == 1) 0 else findVerse(relativePosition, chapter, nextChapter)
                            // Positions past the chapter's last verse fall through to the next
                            // chapter, and null is returned if none match.
                            if (verse <= chapter.lastVerse) {
                                return String.format(subtitleChapter, verseMapData.loadReference(b, chapter).chapter)
                            }
                        }
                    }
                }

            }
            return null
        }

        @JvmStatic
        fun findVerse(relativePosition: Float,
                      previousChapter: VerseMapChapterEntryData,
                      chapter: VerseMapChapterEntryData): Int {

            // Width of the span between the two chapter markers; if both markers share a position
            // this is zero and the division below yields infinity or NaN.
            val chapterWeight = chapter.relativePosition - previousChapter.relativePosition

            val relWeight = relativePosition - previousChapter.relativePosition

            val verseWeight = relWeight / chapterWeight.toFloat()

            // Scales the earlier chapter's verse count by how far the position lies into the span,
            // e.g. lastVerse 30 and weight 0.5 gives verse 15.
            val proposedVerse = previousChapter.lastVerse * verseWeight

            // roundToInt throws on NaN, which a zero-width span can produce when the position
            // equals both markers.
            return proposedVerse.roundToInt();
        }

        /**
         * Resolves a verse within prevChapter, or prevChapter itself when the interpolated verse
         * is not positive.
         */
        @JvmStatic
        fun findBibleReference(relativePosition: Float, book: VerseMapBookEntryData, prevChapter: VerseMapChapterEntryData, chapter: VerseMapChapterEntryData, verseMapData: VerseMapData?): IBibleReference? {
            val verse = findVerse(relativePosition, prevChapter, chapter)

            if (verse > 0) {
                return verseMapData?.loadReference(book, prevChapter, verse.toString())
            }
            else {
                return verseMapData?.loadReference(book, prevChapter)
            }
        }

        /**
         * Walks books in order; books must be sorted by position for the skip logic to find the
         * containing book.
         */
        @JvmStatic
        fun findBibleReference(relativePosition: Float, verseMapData: VerseMapData?): IBibleReference? {
            verseMapData?.books?.forEachIndexed{ i_b, b1 ->
                //If there are no chapters in the book, return the book reference
                if (b1.chapters.isEmpty()) {
                   return verseMapData?.loadReference(b1, null)
                }

                //Skip books that end before the relative position, unless this is the last book
                if (!(b1.chapters.last().relativePosition >= relativePosition)
                    && b1 != verseMapData.books.last()) {
                    return@forEachIndexed
                }

                //If the current book is beyond our current relative position, then
                //interpolate between the previous book's last chapter and this book's first chapter
                if (b1.chapters.first().relativePosition > relativePosition) {
                    // Nothing precedes the first book, so a position before it has no Bible
                    // reference.
                    if (i_b == 0) {
                        return null
                    }
                    val prevBook = verseMapData.books[i_b - 1]

                    val startChapter = prevBook.chapters.last()
                    val endChapter = b1.chapters.first()

                    // Interpolates across the book boundary using the previous book's verse count.
                    return findBibleReference(relativePosition, prevBook, startChapter, endChapter, verseMapData)
                }
                else {
                    val chapterCount = b1.chapters.size
                    b1.chapters.indices.forEach { i_c ->
                        if (b1.chapters[i_c].relativePosition >= relativePosition
                            || i_c == (b1.chapters.size - 1))
                        {
                            val chapter =
                                if (i_c == 0) {
                                    b1.chapters[0]
                                } else {
                                    b1.chapters[i_c-1]
                                }

                            val nextChapter =
                                if (i_c == 0 && chapterCount > 1)
                                    b1.chapters[1]
                                else
                                    b1.chapters[i_c]
                            if (chapterCount == 1) {
                                return verseMapData.loadReference(b1, chapter)
                            }
                            return findBibleReference(relativePosition, b1, chapter, nextChapter, verseMapData)
                        }
                    }
                }

            }
            return null
        }
    }
}
