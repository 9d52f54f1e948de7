/*
 * Converts between Bible references and display text for one language. It renders references and
 * ranges with short, medium or long book titles, and it parses free text back into references,
 * using the locale info's book list, title patterns, chapter/verse separator and scan pattern.
 * Parsing splits the input at a range delimiter and parses the start point on its own. It then
 * parses the end point in the start's context, so a shortened end such as "18" takes its book and
 * chapter from the start. If both points parse and the data type accepts them as a range, the
 * result is that range. When a range is rendered, the end drops whatever book and chapter it
 * shares with the start.
 */
package com.solvolio.datatypes;

import android.util.Log;

import com.google.common.base.Objects;
import com.solvolio.utility.Characters;
import com.solvolio.utility.StringUtility;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * {@link IBibleDataTypeFormatInfo} implementation for use with {@link JavaBibleDataType}.
 */
public final class JavaBibleDataTypeFormatInfo extends JavaDataTypeFormatInfo implements IBibleDataTypeFormatInfo {
	public static final char[] RANGE_DELIMITERS = Characters.HYPHEN_LIKE_CHARACTERS;

	/**
	 * A second point that contains none of these characters is treated as a verse number when its
	 * context has both a chapter and a verse.
	 */
	public static final char[] CHAPTER_VERSE_DELIMITERS = new char[] { ':', ';', '.', ',', ' ' };

	public static String TAG = "BibleDataTypeFormatInfo";

	private final JavaBibleDataType m_dataType;

	private final JavaBibleDataTypeLocaleInfo m_localeInfo;

	private final Pattern m_splitPattern;

	public JavaBibleDataTypeFormatInfo(JavaBibleDataType dataType, Locale locale, JavaBibleDataTypeLocaleInfo localeInfo) {
		super(dataType, locale);
		m_dataType = dataType;
		m_localeInfo = localeInfo;
		// Escapes each range delimiter with a backslash, joins them with "|" and wraps them in
		// parentheses, so two delimiters a and b give the regex "(\a|\b)".
		m_splitPattern = Pattern.compile("(" + new String(RANGE_DELIMITERS).replaceAll("(.)", "\\\\$1|").replaceAll("\\|$", ")"));
	}

	public JavaBibleDataTypeLocaleInfo getLocaleInfo() {
		return m_localeInfo;
	}

	@Override
	public JavaBibleDataType getDataType() {
		return m_dataType;
	}

	@Override
	public String renderPlainText(IDataTypeReference reference) {
		if (reference instanceof JavaBibleReferenceRange) {
			return renderRangePlainText((JavaBibleReferenceRange)reference, BibleReferenceForm.LONG);
		}
		return renderPlainTextWithContext((JavaBibleReference) reference, null, BibleReferenceForm.LONG);
	}

	@Override
	public String renderPlainTextMedium(IDataTypeReference reference) {
		if (reference instanceof JavaBibleReferenceRange) {
			return renderRangePlainText((JavaBibleReferenceRange)reference, BibleReferenceForm.MEDIUM);
		}
		return renderPlainTextWithContext((IBibleReference) reference, null, BibleReferenceForm.MEDIUM);
	}

	@Override
	public String renderPlainTextShort(IDataTypeReference reference) {
		if (reference instanceof JavaBibleReferenceRange) {
			return renderRangePlainText((JavaBibleReferenceRange)reference, BibleReferenceForm.SHORT);
		}
		return renderPlainTextWithContext((JavaBibleReference) reference, null, BibleReferenceForm.SHORT);
	}

	@Override
	public JavaBibleBookInfo getBookFormatInfoForBookNumber(int canonicalBookNumber) {
		// Canonical book numbers start at 1, so book 1 is index 0 of the locale's book list. A
		// number past the end of the list returns null.
		int index = canonicalBookNumber - 1;
		List<JavaBibleBookInfo> bookInfos = m_localeInfo.getBookInfos();
		return (index >= bookInfos.size()) ? null : bookInfos.get(index);
	}

	/**
	 * Uses the short title form and renders the reference relative to contextReference.
	 */
	String renderPlainTextShortWithContext(JavaBibleReference reference, JavaBibleReference contextReference) {
		return renderPlainTextWithContext(reference, contextReference, BibleReferenceForm.SHORT);
	}

	@Override
	protected JavaDataTypeReference parseReferenceCore(String referenceString) {
		IBibleReference result = doParseReferenceCore(referenceString);

		if (result != null) {
			Log.i(TAG, "Bible reference: " + result + " parsed as " + result.saveToString());
		} else {
			Log.i(TAG, "Not a reference: " + referenceString);
		}

		return (JavaBibleReference) result;
	}

	private JavaBibleReference doParseReferenceCore(String referenceString) {
		if (StringUtility.isNullOrEmpty(referenceString)) {
			return null;
		}

		referenceString = referenceString.trim();

		if (StringUtility.isNullOrEmpty(referenceString)) {
			return null;
		}

		// A limit of 3 gives at most three pieces, and only the first two are read. For "John
		// 3:16-18" the pieces are "John 3:16" and "18", and any text after a second delimiter is
		// dropped.
		String[] parts = m_splitPattern.split(referenceString, 3);
		JavaBibleReference startReference = parseReferencePoint(null, parts[0]);

		if (startReference == null) {
			return null;
		}

		if (parts.length == 1) {
			return startReference;
		}

		JavaBibleReference endReference = parseReferencePoint(startReference, parts[1]);

		if (endReference != null) {
			JavaBibleReferenceRange range = (JavaBibleReferenceRange)m_dataType.tryCreateReferenceRange(
					startReference,
					endReference);

			if (range != null) {
				return range;
			}
		}

		// If the end point fails to parse or the range is rejected, the start point is returned
		// alone rather than null.
		return startReference;
	}

	private JavaBibleReference parseReferencePoint(JavaBibleReference contextReference, String point) {
		point = point.trim();

		if (StringUtility.isNullOrEmpty(point)) {
			return null;
		}

		JavaBibleReference result = parseReferencePoint(point);
		if (result != null) {
			return result;
		}

		// A first attempt without context has already failed, so the point is retried with the
		// context's book, and possibly its chapter, put in front.
		if (contextReference != null) {
			boolean containsDelimiter = false;
			for (char d : CHAPTER_VERSE_DELIMITERS) {
				if (point.indexOf(d) != -1) {
					containsDelimiter = true;
					break;
				}
			}

			if (!containsDelimiter && contextReference.getVerse() != null && contextReference.getChapter() != null) {
				// With context John 3:16 and the point "18", this parses "John 3:18", using the
				// locale's long title and separator.
				result = parseReferencePoint(
						getBookFormatInfoForBookNumber(contextReference.getBook()).getLongTitle() + ' ' +
								contextReference.getChapter() +
								m_localeInfo.getChapterVerseSeparator() +
								point);

				if (result != null) {
					return result;
				}
			}
			else {
				// With context John 3:16 and the point "4:2", this parses "John 4:2". The same
				// path handles contexts that lack a verse or a chapter.
				result = parseReferencePoint(
						getBookFormatInfoForBookNumber(contextReference.getBook()).getLongTitle() + ' ' +
						point);

				if (result != null) {
					return result;
				}
			}
		}

		return null;
	}

	private JavaBibleReference parseReferencePoint(String point) {
		if (StringUtility.isNullOrEmpty(point)) {
			return null;
		}

		JavaBibleReference result = null;

		JavaBibleDataTypeScanPatternParseResult parseResult = m_localeInfo.parseWithScanPattern(point);

		if (parseResult != null) {
			JavaBibleBookInfo bookInfo = getBookInfoMatchingTitle(parseResult.getBookPartMatch());

			if (bookInfo != null) {
				int book = bookInfo.getCanonicalNumber();
				String chapter,
						verse;

				// For a single-chapter book, the scan pattern's chapter group holds the verse. A
				// reference like "Jude 5" therefore gets a null chapter and verse 5.
				if (bookInfo.isSingleChapter()) {
					chapter = null;
					verse = parseResult.getChapterPartMatch();
				} else {
					chapter = parseResult.getChapterPartMatch();
					verse = parseResult.getVersePartMatch();
				}

				result = new JavaBibleReference(m_dataType, book, chapter, verse);
			}
		}

		return result;
	}

	private String renderPlainTextWithContext(IBibleReference reference, IBibleReference contextReference, BibleReferenceForm form) {
		JavaBibleBookInfo bookInfo = getBookFormatInfoForBookNumber(reference.getBook());
		if (bookInfo == null) {
			// A book missing from the locale list falls back to the reference's saved string form.
			return reference.saveToString();
		}

		String chapter = null,
				verse = null;
		boolean useShortBookForm = false,
				omitBookForm = false;

		// A context in the same book drops the title. A context in the same book and chapter also
		// drops the chapter.
		useShortBookForm = (contextReference != null && reference.getBook() == contextReference.getBook());
		omitBookForm = useShortBookForm && (contextReference != null && Objects.equal(reference.getChapter(), contextReference.getChapter()));

		String title = (form == BibleReferenceForm.SHORT)
				? bookInfo.getShortTitle()
				: ((form == BibleReferenceForm.MEDIUM)
					? bookInfo.getMediumTitle()
					: bookInfo.getLongTitle());

		if ((reference.getChapter() == null) && (reference.getVerse() == null)) {
			if (useShortBookForm) {
				// A whole-book point in the same book as its context adds nothing, so null is
				// returned. The range renderer then shows the start only.
				return null;
			}
			return title;
		} else if (bookInfo.isSingleChapter()) {
			if (reference.getVerse() == null) {
				if (useShortBookForm) {
					return null;
				}
				return title;
			} else {
				verse = reference.getVerse();
				if (useShortBookForm) {
					return verse;
				}
				return title + ' ' + verse;
			}
		} else if (reference.getVerse() == null) {
			chapter = reference.getChapter();
			// A chapter-only end after a chapter-only start in the same book renders as just the
			// chapter, giving "John 3–4". An end in the same chapter renders as null.
			return (omitBookForm)
					? null
					: ((useShortBookForm && contextReference != null && contextReference.getChapter() != null && contextReference.getVerse() == null)
						? chapter
						: title + ' ' + chapter);
		} else {
			chapter = reference.getChapter();
			verse = reference.getVerse();
			// John 3:16 to John 3:18 renders the end as "18", and John 3:16 to John 4:2 renders it
			// as "4:2".
			return omitBookForm ?
					verse :
					(useShortBookForm ?
							(chapter + m_localeInfo.getChapterVerseSeparator() + verse) :
							(title + ' ' + chapter + m_localeInfo.getChapterVerseSeparator() + verse));
		}
	}

    private String renderRangePlainText(JavaBibleReferenceRange referenceRange, BibleReferenceForm form) {
        IBibleReference startReference = referenceRange.getStartReference();
        IBibleReference endReference = referenceRange.getEndReference();

        String start = renderPlainTextWithContext(startReference, null, form);
        // Identical start and end references render only once.
        String end = startReference.equals(endReference) ? null : renderPlainTextWithContext(endReference, startReference, form);

        if (!StringUtility.isNullOrEmpty(end)) {
            // The two parts are joined with an en dash, with no spaces around it.
            return start + "\u2013" + end;
        }

        return start;
    }

    private JavaBibleBookInfo getBookInfoMatchingTitle(String keyPart) {
        if (keyPart == null) {
            return null;
        }

        // Returns the first book in list order whose title pattern matches the entire key, so an
        // earlier pattern wins when several match.
        for (JavaBibleBookInfo bookInfo : m_localeInfo.getBookInfos()) {
            Pattern pattern = bookInfo.getTitlePattern();
            if (pattern.matcher(keyPart).matches()) {
                return bookInfo;
            }
        }

        return null;
    }

    private enum BibleReferenceForm {
        SHORT,
        MEDIUM,
        LONG
    }
}
