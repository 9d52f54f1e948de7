/*
 * Models a Bible reference as a data type, a book number starting at 1, and optional chapter and
 * verse strings. The constructor normalizes these so that empty strings become null and a verse
 * given without a chapter gets chapter "1". The normalized fields drive saveToString, the short
 * link form built from the static book-name array, equality, hashing and the neighbouring-verse
 * methods, which read the verse through parseVerse. compareTo lazily caches numeric chapter and
 * verse values with scanForNumbers before ranking them with compareBibleValues. comparePastEndTo
 * serves range validation, returning a signed difference, or null when the numbers cannot be
 * compared.
 */
package com.solvolio.datatypes;

import android.util.Log;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.ComparisonChain;
import com.solvolio.utility.HashCodeUtility;
import com.solvolio.utility.IntegerUtility;
import com.solvolio.utility.StringUtility;

import java.util.Locale;

/**
 * Represents a Bible reference.
 */
public class JavaBibleReference
    extends JavaDataTypeReference
    implements IBibleReference
{
    private final JavaBibleDataType m_dataType;
    private final int m_book;
    private final String m_chapter;
    private final String m_verse;

    /**
     * Creates a Bible reference. Throws if the parameters do not describe a valid Bible reference.
     * 
     * @param dataType The data type; cannot be {@code null}.
     * @param book The book number; e.g., Genesis is 1.
     * @param chapter The chapter, if applicable.
     * @param verse The verse, if applicable. If {@code null}, the reference refers
     * to the chapter as a whole (or the book, if {@code chapter} is also {@code null}).
     * @return The created Bible reference.
     */
    static JavaBibleReference create(JavaBibleDataType dataType, int book,
            String chapter, String verse)
        throws IllegalArgumentException
    {
        // Only a null data type and a book below 1 are rejected here. Chapter and verse strings
        // pass through unchecked, and a book number beyond the name array is not caught.
        if (dataType == null)
            throw new IllegalArgumentException("dataType");
        if (book < 1)
            throw new IllegalArgumentException("book");

        return new JavaBibleReference(dataType, book, chapter, verse);
    }

    protected JavaBibleReference(JavaBibleDataType dataType, int book,
            String chapter, String verse)
    {
        super(dataType);

        m_dataType = dataType;
        m_book = book;

        // Guava's emptyToNull makes "" and null the same, so every later null test on m_chapter
        // and m_verse covers both.
        String normalizedChapter = Strings.emptyToNull(chapter);
        String normalizedVerse = Strings.emptyToNull(verse);

        // A verse without a chapter is placed in chapter 1.
        if (normalizedChapter == null && normalizedVerse != null)
            normalizedChapter = String.valueOf(1);

        m_chapter = normalizedChapter;
        m_verse = normalizedVerse;
    }

    @Override
    public IBibleDataType getBibleDataType()
    {
        return m_dataType;
    }

    @Override
    public String saveToString()
    {
        // Parts are joined with dots, and trailing absent parts are dropped. Book 1, chapter "3",
        // verse "5" gives name.1.3.5, and with no verse it gives name.1.3. The constructor
        // supplies a chapter whenever a verse exists, so the first branch never prints a null
        // chapter.
        String name = getDataType().getName();
        if (m_verse != null)
            return name + "." + m_book + "." + m_chapter + "." + m_verse;
        if (m_chapter != null)
            return name + "." + m_book + "." + m_chapter;
        return name + "." + m_book;
    }

    @Override
    public int getBook()
    {
        return m_book;
    }

    @Override
    public String getChapter()
    {
        return m_chapter;
    }

    @Override
    public String getVerse()
    {
        return m_verse;
    }

    @Override
    public String getShortLinkForm()
    {
        // This always uses the Locale.US format info and casts it, so the data type must supply a
        // JavaBibleDataTypeFormatInfo. A book the format info does not know yields null.
        JavaBibleBookInfo bookInfo
                = ((JavaBibleDataTypeFormatInfo)m_dataType.getFormatInfo(Locale.US))
                    .getBookFormatInfoForBookNumber(m_book);
        if (bookInfo == null)
            return null;
        // For example, book 1, chapter "3", verse "5" gives "Ge3.5", and the same reference
        // without a verse gives "Ge3". A book-only reference gives just "Ge".
        if (m_chapter == null && m_verse == null)
            return getReflyBookName();

        // Single-chapter books link by verse alone, so a verse-less reference here yields the book
        // name only.
        if (bookInfo.isSingleChapter())
            return m_verse == null ? getReflyBookName() : getReflyBookName() + m_verse;
        else if (m_verse == null)
            return getReflyBookName() + m_chapter;
        else
            return getReflyBookName() + m_chapter + '.' + m_verse;
    }

    public String getReflyBookName()
    {
        // The array is indexed by book minus one, so book 1 maps to "Ge". A book number past the
        // array's end throws ArrayIndexOutOfBoundsException.
        return s_reflyBookNames[m_book - 1];
    }

    @Override
    public IBibleReference convertToBibleDataType(
        IBibleDataType dataTypeInterface)
    {
        // Casting null is allowed, so the cast before the null check does not throw. A reference
        // of the same data type returns this. Otherwise a copy is built directly through the
        // constructor, without create's checks.
        JavaBibleDataType dataType = (JavaBibleDataType)dataTypeInterface;
        if (dataType == null)
            return null;
        if (dataType.equals(m_dataType))
            return this;

        return new JavaBibleReference(dataType, m_book, m_chapter, m_verse);
    }

    /**
     * Returns a Bible reference to the previous verse, taking care not to cross
     * (or venture into) chapters. I.e. {1, 1, 2} gives {1, 1, 1} and
     * {1, 1, 1} returns null.
     * 
     * @return The bible reference for the verse before this one; or
     * {@code null} if this is the first verse.
     */
    @Override
    public JavaBibleReference getBibleReferenceAtPreviousVerse()
    {
        JavaBibleReference previousVerseReference = null;

        // If there is no chapter or verse, don't bother.
        if (m_chapter != null && m_verse != null)
        {
            // A verse with a trimmed suffix comes back negative and is mapped one higher, so "5a"
            // (-5 becomes 6) yields previous verse "5", while plain "5" yields "4". A parse
            // failure gives 0, and verse 1 gives null.
            int verse = parseVerse(m_verse);
            if (verse < 0)
                verse = 1 + (0 - verse);
            if (verse > 1 && verse != Integer.MAX_VALUE)
            {
                previousVerseReference = new JavaBibleReference(
                    m_dataType, m_book, m_chapter, String.valueOf(verse - 1));
            }
        }

        return previousVerseReference;
    }

    @Override
    public JavaBibleReference getBibleReferenceAtNextVerse()
    {
        JavaBibleReference nextVerseReference = null;

        if (m_chapter != null && m_verse != null)
        {
            int verse = parseVerse(m_verse);
            if (verse < 0)
                verse = 0 - verse;
            // Excluding MAX_VALUE keeps verse + 1 from overflowing. A suffixed "5a" (-5 becomes 5)
            // yields next verse "6".
            if (verse >= 0 && verse != Integer.MAX_VALUE)
            {
                nextVerseReference = new JavaBibleReference(
                    m_dataType, m_book, m_chapter, String.valueOf(verse + 1));
            }
        }

        return nextVerseReference;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        // The exact-class test means a range never equals a plain reference that has the same
        // fields.
        if (o == null || !getClass().equals(o.getClass()))
            return false;

        JavaBibleReference other = (JavaBibleReference)o;
        return m_dataType.equals(other.m_dataType) &&
            m_book == other.m_book &&
            Objects.equal(m_chapter, other.m_chapter) &&
            Objects.equal(m_verse, other.m_verse);
    }

    /**
     * Returns the book difference first, then the numeric chapter difference, then the verse
     * difference, with verse suffixes ignored through the absolute value of parseVerse. It returns
     * 1 for identical references and whenever only one side has a chapter or verse. It returns
     * null when a differing chapter or verse cannot be parsed. For book 1 chapter "3" verse "5"
     * against verse "7", the result is -2.
     */
    public Integer comparePastEndTo(IBibleReference otherInterface)
    {
        if (otherInterface == null)
            throw new IllegalArgumentException("otherInterface");

        JavaBibleReference other = (JavaBibleReference)otherInterface;
        // Comparing references from two different data types is rejected with an exception.
        if (!Objects.equal(m_dataType, other.m_dataType))
        {
            throw new IllegalArgumentException("Cannot compare different datatypes - ours: "
                + m_dataType.getName() + ", theirs: " + other.m_dataType.getName() );
        }

        int dBook = m_book - other.m_book;
        if (dBook != 0)
            return dBook;

        if (!Objects.equal(m_chapter, other.m_chapter))
        {
            if (m_chapter == null || other.m_chapter == null)
                return 1;

            Integer chapter1 = IntegerUtility.tryParseInt(m_chapter);
            Integer chapter2 = IntegerUtility.tryParseInt(other.m_chapter);
            if (chapter1 != null && chapter2 != null)
            {
                if (chapter1.intValue() != chapter2.intValue())
                    return chapter1 - chapter2;
            }
            else
            {
                return null;
            }
        }

        if (!Objects.equal(m_verse, other.m_verse))
        {
            if (m_verse == null || other.m_verse == null)
                return 1;

            int verse1 = parseVerse(m_verse);
            if (verse1 < 0)
                verse1 = 0 - verse1;
            int verse2 = parseVerse(other.m_verse);
            if (verse2 < 0)
                verse2 = 0 - verse2;
            if (verse1 != 0 && verse2 != 0)
            {
                if (verse1 != verse2)
                    return verse1 - verse2;
            }
            else
            {
                return null;
            }
        }

        // Equal!
        return 1;
    }

    @Override
    public int compareTo(IDataTypeReference anotherInterface) {
        JavaBibleReference another;

        // A reference of another type is ordered by class-name strings, which keeps the ordering
        // total across data types.
        if (!(anotherInterface instanceof JavaBibleReference)) {
            Log.w(
                TAG,
                "Attempting to compare reference of two different data types: " + getClass()
                    + " - " + anotherInterface.getClass());
            return getClass().toString().compareTo(anotherInterface.getClass().toString());
        }
        // if the reference to compare is a range, compare using the range's start reference
        if (anotherInterface instanceof IBibleReferenceRange)
            another = (JavaBibleReference) ((IBibleReferenceRange)anotherInterface).getStartReference();
        else
            another = (JavaBibleReference)anotherInterface;

        // Books are compared numerically before any chapter or verse values are parsed.
        int bookCompare = ComparisonChain.start().compare(m_book, another.m_book).result();
        if (bookCompare != 0)
            return bookCompare;

        // Both objects cache their parsed numbers here, so the cache is filled on the other
        // reference as well.
        scanForNumbers();
        another.scanForNumbers();

        int chapterCompare = compareBibleValues(
            m_chapter, m_chapterNumber, another.m_chapter, another.m_chapterNumber);
        return chapterCompare != 0 ? chapterCompare : compareBibleValues(
                m_verse, m_verseNumber, another.m_verse, another.m_verseNumber);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same four fields that equals compares, so equal references hash alike.
        return HashCodeUtility.combineHashCodes(
            m_dataType.hashCode(),
            HashCodeUtility.getHashCode(m_book),
            HashCodeUtility.getHashCode(m_chapter),
            HashCodeUtility.getHashCode(m_verse));
    }

    @Override
    public String toString()
    {
        return "BibleReference[" + "dt=" + m_dataType + ", b=" + m_book + ", c=" + m_chapter
            + ", v=" + m_verse + "]";
    }

    /**
     * Short book names, indexed by book number minus one.
     */
    private static final String[] s_reflyBookNames = {
        "Ge", "Ex", "Le", "Nu", "Dt", // OT
        "Jos", "Jg", "Ru", "1S", "2S", "1K", "2K", "1Ch", "2Ch", "Ezr", "Ne", "Es", "Jb", "Ps",
        "Pr", "Ec", "So", "Is", "Je", "La", "Eze", "Da", "Ho", "Jl", "Am", "Ob", "Jon", "Mc", "Na",
        "Hb", "Zp", "Hg", "Zc", "Ml",
        "Tb", "Jdt", "AEs", "Wis", "Sir", "Bar", "LJ", "ST", "Su", "Bl", "1M", "2M", "1E", "PMa",
        "APs", "3M", "2E", "4M", "Od", "PsSo", "Ld", // Deutero + Apoc.
        "Mt", "Mk", "Lk", "Jn", "Ac", "Ro", "1Co", "2Co", "Ga", "Ep", "Pp", "Co",
        "1Th", "2Th", "1Ti", "2Ti", "Tt", "Pm", // NT
        "He", "Jm", "1P", "2P", "1J", "2J", "3J", "Jd", "Re",
        "En" };

    /** {@link #m_chapter} parsed as a number, or -2 otherwise. */
    private int m_chapterNumber;

    /** {@link #m_verse} parsed as a number, -1 for "title", or -2 otherwise. */
    private int m_verseNumber;

    /** true once {@link #scanForNumbers()} has done its job. */
    private boolean m_valuesScanned;

    /**
     * Returns the static array itself, so any change to it alters getReflyBookName for every
     * reference.
     */
    public static String[] getReflyBookNames()
    {
        return s_reflyBookNames;
    }

    private static final String TAG = JavaBibleReference.class.getName();

    /**
     * Returns 0 for null, empty or unparseable input. When trimNonDigitSuffix changed the string,
     * the parsed number is negated, so "12" gives 12 and a trimmed form such as "12a" gives -12.
     */
    private int parseVerse(String verse)
    {
        int v = 0;
        if (!StringUtility.isNullOrEmpty(verse))
        {
            String verseTrimmed = StringUtility.trimNonDigitSuffix(verse);
            Integer verseAsInt32 = IntegerUtility.tryParseInt(verseTrimmed);
            if (verseAsInt32 != null)
            {
                v = verse.equals(verseTrimmed) ? verseAsInt32 : 0 - verseAsInt32;
            }
            else
            {
                Log.i(TAG, "Failed to parse verse: " + verse);
            }
        }

        return v;
    }

    /**
     * Parses the numbers contained in {@link #m_chapter} and {@link #m_verse}.
     */
    private void scanForNumbers()
    {
        if (m_valuesScanned)
            return;

        // The flag is set before parsing, so each instance parses its chapter and verse strings at
        // most once.
        m_valuesScanned = true;
        m_chapterNumber = tryParseBibleNumber(m_chapter);

        m_verseNumber = tryParseBibleNumber(m_verse);
        // "title" is not numeric, so it is given -1, which ranks it below every numbered verse.
        if (m_verse != null && m_verseNumber == -2 && m_verse.equals("title"))
            m_verseNumber = -1;
    }

    private int tryParseBibleNumber(String number)
    {
        try
        {
            // Both null and non-integer text map to -2, which compareBibleValues reads as "not a
            // number".
            return (number == null) ? -2 : Integer.parseInt(number);
        }
        catch (NumberFormatException e)
        {
            return -2;
        }
    }

    private int compareBibleValues(String value1, int value1AsNumber,
            String value2, int value2AsNumber)
    {
        // Missing values sort first. Two missing values are equivalent.
        if (value1 == null || value2 == null)
        {
            if (value1 == null && value2 == null)
                return 0;
            else
                return (value1 == null) ? -1 : 1;
        }

        // Identical strings are equal regardless of their numbers. If both values are numeric,
        // numeric order wins, so "10" ranks after "9" even though string order puts it first.
        // "title" (-1) against "3" ranks first.
        int stringCompare = value1.compareTo(value2);
        if (stringCompare == 0)
            return 0;

        if (value1AsNumber == -2 || value2AsNumber == -2)
            return stringCompare;

        return ComparisonChain.start()
            .compare(value1AsNumber, value2AsNumber)
            .result();
    }
}
