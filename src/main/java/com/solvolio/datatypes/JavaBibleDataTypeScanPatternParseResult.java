package com.solvolio.datatypes;

/**
 * Class used to store parts of a successfully parsed text reference.
 */
public final class JavaBibleDataTypeScanPatternParseResult {
    /**
     * Any part may be null when its group did not take part in the match.
     */
    private final String m_bookPartMatch;
    private final String m_chapterPartMatch;
    private final String m_versePartMatch;

    /** @see com.solvolio.datatypes.JavaBibleDataTypeLocaleInfo#m_scanPattern scanPattern */
    public JavaBibleDataTypeScanPatternParseResult(String bookPartMatch, String chapterPartMatch, String versePartMatch) {
        m_bookPartMatch = bookPartMatch;
        m_chapterPartMatch = chapterPartMatch;
        m_versePartMatch = versePartMatch;
    }

	/**
	 * @return The part of text specifying the book.
	 */
    public String getBookPartMatch() {
        return m_bookPartMatch;
    }

	/**
	 * @return The part of text specifying the chapter.
	 */
    public String getChapterPartMatch() {
        return m_chapterPartMatch;
    }

	/**
	 * @return The part of text specifying the verse.
	 */
    public String getVersePartMatch() {
        return m_versePartMatch;
    }
}
