package com.solvolio.datatypes;

import com.solvolio.utility.StringUtility;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This abstract class defines a set of data elements to be overridden in data type locale info classes.
 *
 * <p>It is a base class for defining elements which are specific to a particular language
 * which the Bible data type uses to create a reference object.
 *
 * <p>This class contains a {@link JavaBibleBookInfo} list.
 *
 * <p>This class also allows creation of a Bible reference from regular text,
 * using a regex scan pattern. Each implementing class must have:
 * <ul>
 * <li>Chapter/verse separator used for the language. <i>Example:</i> In English <em>John 3:16</em>, the chapter (<em>3</em>)
 * and verse (<em>16</em>) are separated by <em>:</em> (in some other languages this character may be different).</li>
 * <li>Scan Pattern used to build a new Bible reference from a raw string.</li>
 * </ul>
 */
public abstract class JavaBibleDataTypeLocaleInfo extends JavaDataTypeLocaleInfo {
	private final String m_chapterVerseSeparator;

	private final List<JavaBibleBookInfo> m_bookInfos;

	/**
	 * A string representation of a regex pattern used to parse a Bible reference.
	 */
	private final String m_scanPattern;

	/**
	 * The pattern is compiled lazily on first use. This is not synchronized, so concurrent first
	 * calls may each compile it.
	 */
	private Pattern m_compiledScanPattern;

	/**
	 * Creates a new instance using the specified arguments.
	 *
	 * @param language The language.
	 * @param chapterVerseSeparator The chapter/verse separator for the language.
	 * @param bookInfos A list of language-specific book data for the formatted Bible.
	 * @param scanPattern A scan pattern describing valid Bible reference definitions.
	 */
	public JavaBibleDataTypeLocaleInfo(Locale language, String chapterVerseSeparator, List<JavaBibleBookInfo> bookInfos, String scanPattern) {
		super(language);

		this.m_chapterVerseSeparator = chapterVerseSeparator;
		this.m_bookInfos = bookInfos;
		this.m_scanPattern = scanPattern;
	}

	/**
	 * @return A list of language-specific book data for the formatted Bible.
	 */
	public List<JavaBibleBookInfo> getBookInfos() {
		return m_bookInfos;
	}

	/**
	 * @return The chapter/verse separator for the language.
	 */
	public String getChapterVerseSeparator() {
		return m_chapterVerseSeparator;
	}

	public JavaBibleDataTypeScanPatternParseResult parseWithScanPattern(String s) {
		if (m_compiledScanPattern == null) {
			// Matching ignores case, so "john 3:16" is accepted.
			m_compiledScanPattern = Pattern.compile(m_scanPattern, Pattern.CASE_INSENSITIVE);
		}

		Matcher m = m_compiledScanPattern.matcher(s);
		// The whole string must match; text around a reference is rejected. The group numbers 2,
		// 5, 6 and 9 are fixed indexes that every locale's scan pattern must provide.
		if (m.matches()) {
			String bookPart = m.group(2);

			// Chapter part
			// Taken from group 5, or from group 6 when group 5 is empty.
			String chapterPart = m.group(5);
			// An empty group 5 is treated like a missing one.
			if (StringUtility.isNullOrEmpty(chapterPart)) {
				chapterPart = m.group(6);
			}

			// Verse part
			String versePart = m.group(9);

			return new JavaBibleDataTypeScanPatternParseResult(bookPart, chapterPart, versePart);
		}

		return null;
	}

}
