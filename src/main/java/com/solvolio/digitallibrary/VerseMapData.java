package com.solvolio.digitallibrary;

import android.util.Log;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.solvolio.commonlogos.BibleReferencePointRange;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.datatypes.CommonDataTypes;
import com.solvolio.datatypes.DataTypeUtility;
import com.solvolio.datatypes.IBibleDataType;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.utility.IntegerUtility;
import com.solvolio.utility.android.ApplicationUtility;

import java.util.Locale;
import java.util.Set;

public class VerseMapData {
    /**
     * The resource ID of the resource that these references apply to
     */
    public String resourceId;

    /**
     * The type of references we're describing with this map
     */
    public String dataType;

    /**
     * Information about the books within the map
     */
    public VerseMapBookEntryData[] books;

    /**
     * Converts a Logos reference to a Bible reference.
     * @param book the book of the chapter to load
     * @param chapter the chapter entry of the chapter to load
     */
    public IBibleReference loadReference(VerseMapBookEntryData book, VerseMapChapterEntryData chapter) {
        return loadReference(book, chapter, null);
    }

    /**
     * Converts a Logos reference to a Bible reference.
     * @param book the book of the chapter to load
     * @param chapter the chapter entry of the chapter to load, or null.
     * @param verse The specific verse to load, or null if we should load an entire chapter.
     */
    public IBibleReference loadReference(VerseMapBookEntryData book, VerseMapChapterEntryData chapter, String verse) {

        // validate parameters
        if (book == null) {
            throw new IllegalArgumentException("book");
        }
        // A verse without a chapter cannot be addressed, but a book with no chapter and no verse
        // is allowed and yields a whole-book reference.
        if (chapter == null && verse != null) {
            throw new IllegalArgumentException("chapter");
        }

        // load reference
        IBibleDataType bibleDataType = CommonDataTypes.getInstance().getBibleDataType();
        // The map's own data type is looked up by name so the created reference is interpreted in
        // that versification; the cast assumes the named type is a Bible data type.
        IBibleDataType referenceDataType = (IBibleDataType) LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()).getDataType(dataType);
        return bibleDataType.tryCreateReference(referenceDataType, book.canonicalNumber, chapter == null ? null : chapter.number, verse);
    }

    /**
     * Clamps the requested range to what this map covers and splits it into one range per book,
     * each ending on a concrete verse; returns an empty set when nothing in the map overlaps.
     */
    public Set<BibleReferencePointRange> getGranularBibleReferenceRangeSet(BibleReferencePointRange referenceRange) {

        Set<BibleReferencePointRange> bibleReferenceRanges = Sets.newHashSet();

        BibleReferencePointRange bestReferenceRange = getBestGranularRange(referenceRange);

        if (bestReferenceRange == null) {
            Log.w("VerseMapData", "Failed to getGranularBibleReferenceRangeSet on referenceRange " +
                    "s=" + DataTypeUtility.toDebugString(referenceRange.getStartReference()) + ", " +
                    "e=" + DataTypeUtility.toDebugString(referenceRange.getEndReference()), new Throwable());
            return bibleReferenceRanges;
        }

        IBibleReference start = bestReferenceRange.getStartReference();
        IBibleReference end = bestReferenceRange.getEndReference();

        // If the start and end are within the same book then we can just return a single range
        if (start.getBook() == end.getBook()) {
            // The end may be only a book or chapter, so it is widened to its last mapped verse; if
            // the book is not in the map no range is added.
            IBibleReference endFinalGranularReference = getFinalGranularReferenceWithin(end);
            if (endFinalGranularReference != null) {
                bibleReferenceRanges.add(new BibleReferencePointRange(start, endFinalGranularReference));
            }
        } else {
            // If the start and end are in different books then we need to insert granular ranges for each book

            // Collect all the known books in the range
            Set<VerseMapBookEntryData> booksInRange = Sets.newHashSet();
            // Books missing from the map are skipped, so gaps between mapped books produce no
            // ranges.
            for (VerseMapBookEntryData book : books) {
                if (book.canonicalNumber >= start.getBook() && book.canonicalNumber <= end.getBook()) {
                    booksInRange.add(book);
                }
            }

            // Iteration order is that of a hash set, so the returned ranges carry no book
            // ordering.
            for (VerseMapBookEntryData bookData : booksInRange) {
                IBibleReference bookStart;
                IBibleReference bookEnd;
                if (bookData.canonicalNumber == start.getBook()) {
                    // If this is the first book in the range, we'll use the reference's specific start
                    bookStart = start;
                    bookEnd = CommonDataTypes.getInstance().getBibleDataType().tryCreateReference(start.getBibleDataType(), bookData.canonicalNumber);
                    // The first book runs from the given start through the last verse of its last
                    // mapped chapter.
                    bookEnd = getFinalGranularReferenceWithin(bookEnd);
                } else if (bookData.canonicalNumber == end.getBook()) {
                    // If this is the last book in the range, we'll use the reference's specific end
                    bookStart = CommonDataTypes.getInstance().getBibleDataType().tryCreateReference(start.getBibleDataType(), bookData.canonicalNumber);
                    bookEnd = getFinalGranularReferenceWithin(end);
                } else {
                    // Otherwise, we'll create the earliest and latest possible references for this book
                    bookStart = CommonDataTypes.getInstance().getBibleDataType().tryCreateReference(start.getBibleDataType(), bookData.canonicalNumber);
                    bookEnd = getFinalGranularReferenceWithin(bookStart);
                }
                // A book is dropped rather than failing the whole set when either end cannot be
                // built.
                if (bookStart == null || bookEnd == null) {
                    continue;
                }
                bibleReferenceRanges.add(new BibleReferencePointRange(bookStart, bookEnd));
            }
        }

        return bibleReferenceRanges;
    }

    /**
     * The start snaps forward to the nearest mapped book and the end snaps back to the nearest
     * mapped verse, so the result lies inside the map; null means no overlap on one side.
     */
    private BibleReferencePointRange getBestGranularRange(BibleReferencePointRange requestedReferenceRange) {
        IBibleReference start;
        if (containsReference(requestedReferenceRange.getStartReference())) {
            start = requestedReferenceRange.getStartReference();
        } else {
            start = getClosestReferenceAfter(requestedReferenceRange.getStartReference());
        }
        // An end already carrying a verse is kept as is, even if that verse lies outside the map.
        IBibleReference end = getFinalGranularReferenceWithin(requestedReferenceRange.getEndReference());
        if (end == null) {
            end = getClosestReferenceBefore(requestedReferenceRange.getEndReference());
        }

        if (start == null || end == null) {
            return null;
        }

        return new BibleReferencePointRange(start, end);
    }

    /**
     * A null reference counts as contained. A reference with only a book matches on the book; with
     * a chapter but no verse it is checked as the chapter's first verse.
     */
    private boolean containsReference(IBibleReference reference) {
        if (reference == null) {
            return true;
        }
        VerseMapBookEntryData book = getBookFromReference(reference);
        boolean found = book != null;
        if (reference.getChapter() == null || !found) {
            return found;
        }

        VerseMapChapterEntryData chapter = getChapterFromReference(reference, book);
        if (chapter == null) {
            return false;
        }

        Integer referenceVerse = chapter.firstVerse;
        if (reference.getVerse() != null) {
            // A verse that does not parse as an integer makes the reference not contained.
            referenceVerse = IntegerUtility.tryParseInt(reference.getVerse());
        }
        found = found &&
            (referenceVerse != null && (chapter.firstVerse <= referenceVerse && chapter.lastVerse >= referenceVerse));
        return found;
    }

    /**
     * Enumerate the book data
     * @param canonicalBookNo Canonical Book Number for the requested book
     * @return The book data; or null if the book was not found.
     */
    public VerseMapBookEntryData getBookFromCanonicalBookNo(int canonicalBookNo) {
        for (VerseMapBookEntryData bookData : books) {
            if (bookData.canonicalNumber == canonicalBookNo) {
                return bookData;
            }
        }
        return null;
    }


    /**
     * Enumerate the book data for our reference.
     * @param reference The reference to get the book from.
     * @return The book data; or null if the book was not found.
     */
    private VerseMapBookEntryData getBookFromReference(IBibleReference reference) {
        return getBookFromCanonicalBookNo(reference.getBook());
    }

    /**
     * Enumerate the chapter data for our reference.
     * @param reference The reference to get the chapter from.
     * @param book The book previously resolved via `getBookFromReference`.
     * @return The chapter data; or null if the chapter was not found.
     */
    private VerseMapChapterEntryData getChapterFromReference(IBibleReference reference, VerseMapBookEntryData book) {
        Preconditions.checkArgument(
                reference.getChapter() != null,
                "reference.getChapter() must be non-null " + DataTypeUtility.toDebugString(reference)
        );
        VerseMapChapterEntryData chapter = null;
        // Chapter numbers are compared as strings, so "01" does not match "1".
        for (VerseMapChapterEntryData chapterData : book.chapters) {
            if (chapterData.number.equals(reference.getChapter())) {
                return chapterData;
            }
        }
        return chapter;
    }

    /**
     * Get closest reference > reference
     */
    private IBibleReference getClosestReferenceAfter(IBibleReference reference) {
        VerseMapBookEntryData book = getBookFromReference(reference);

        if (book == null) {
            // book not found, find closest book after our cited book!
            int closest = Integer.MAX_VALUE;
            for (VerseMapBookEntryData possibleBookNeighbor : books) {
                int diff = possibleBookNeighbor.canonicalNumber - reference.getBook();
                if (Math.abs(diff) < closest && diff >= 0) {
                    closest = diff;
                    book = possibleBookNeighbor;
                }
            }
        }

        if (book == null) {
            return null;
        }

        // Returns a book-only reference with no chapter or verse, which callers widen as needed.
        return CommonDataTypes.getInstance().getBibleDataType().tryCreateReference(reference.getBibleDataType(), book.canonicalNumber);
    }

    /**
     * Get the most granular reference within a given reference.
     * @param reference - Reference to locate
     * @return A reference with the most granular chapter/verse available within the given reference.
     */
    private IBibleReference getFinalGranularReferenceWithin(IBibleReference reference) {
        if (reference == null) {
            return null;
        }
        // A reference that already names a verse is treated as fully granular and returned
        // unchanged.
        if (reference.getVerse() != null) {
            return reference;
        }

        VerseMapBookEntryData book = getBookFromReference(reference);
        if (book == null) {
            return null;
        }

        VerseMapChapterEntryData chapter = null;
        if (reference.getChapter() != null) {
            chapter = getChapterFromReference(reference, book);
        }
        if (chapter == null) {
            // A book-only reference, or a chapter the map lacks, falls back to the book's last
            // listed chapter; this assumes chapters are in order and the array is not empty.
            chapter = book.chapters[book.chapters.length - 1];
        }

        // Locale.US keeps the verse number in ASCII digits whatever the device locale.
        String verse = String.format(Locale.US, "%d", chapter.lastVerse);
        return CommonDataTypes.getInstance().getBibleDataType().tryCreateReference(reference.getBibleDataType(), reference.getBook(), chapter.number, verse);
    }


    /**
     * Get closest reference < reference
     */
    private IBibleReference getClosestReferenceBefore(IBibleReference reference) {
        VerseMapBookEntryData book = getBookFromReference(reference);

        if (book == null) {
            // book not found, find closest book before our cited book!
            int closest = Integer.MAX_VALUE;
            for (VerseMapBookEntryData possibleBookNeighbor : books) {
                int diff = possibleBookNeighbor.canonicalNumber - reference.getBook();
                // Only books at or before the cited one qualify (diff <= 0); citing book 5 with
                // books 3, 7 and 9 mapped picks 3.
                if (Math.abs(diff) < Math.abs(closest) && diff <= 0) {
                    closest = diff;
                    book = possibleBookNeighbor;
                }
            }
        }

        IBibleReference createdReference = null;
        if (book != null) {
            createdReference = CommonDataTypes.getInstance().getBibleDataType().tryCreateReference(reference.getBibleDataType(), book.canonicalNumber);
        }
        // The chosen book is widened to its last verse; null passes through when no earlier book
        // exists.
        return getFinalGranularReferenceWithin(createdReference);
    }
}
