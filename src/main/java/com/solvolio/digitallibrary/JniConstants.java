/*
 * Integer codes read from native code, so each value here must match the number the native side
 * expects. Display features are bit flags combined with OR; the other groups are plain enumerated
 * ids.
 */
package com.solvolio.digitallibrary;

import com.solvolio.utility.UsedByNative;

/**
 * Constants shared with native code.
 */
@UsedByNative
final class JniConstants {
    // DISPLAYFEATURE_
    static final int DISPLAYFEATURE_SHOW_ALL_ARTICLES = 0x1;
    static final int DISPLAYFEATURE_REMOVE_BIBLE_TEXT_FORMATTING = 0x2;
    static final int DISPLAYFEATURE_HIDE_CHAPTER_VERSE_NUMBERS = 0x4;
    static final int DISPLAYFEATURE_HIDE_FOOTNOTE_INDICATORS = 0x8;
    static final int DISPLAYFEATURE_HIDE_NON_BIBLE_TEXT = 0x10;
    static final int DISPLAYFEATURE_SHOW_VERSIFIED_PARAGRAPHS = 0x20;
    static final int DISPLAYFEATURE_LEXICON_REFORMATTING = 0x40;
    static final int DISPLAYFEATURE_HIDE_APPARATUS_INDICATORS = 0x80;
    /**
     * Equals 0xB8 (0x8 | 0x10 | 0x20 | 0x80). It is a subset of the mask below, lacking the
     * formatting-removal and chapter/verse-number flags.
     */
    static final int DISPLAYFEATURE_LEGACY_BIBLE_TEXT_ONLY
        = DISPLAYFEATURE_HIDE_FOOTNOTE_INDICATORS | DISPLAYFEATURE_HIDE_NON_BIBLE_TEXT
        | DISPLAYFEATURE_SHOW_VERSIFIED_PARAGRAPHS | DISPLAYFEATURE_HIDE_APPARATUS_INDICATORS;
    /**
     * Equals 0xBE and leaves out SHOW_ALL_ARTICLES (0x1) and LEXICON_REFORMATTING (0x40), so
     * ANDing a feature word with it keeps only the Bible-text-only bits.
     */
    static final int DISPLAYFEATURE_BIBLE_TEXT_ONLY_MASK = DISPLAYFEATURE_REMOVE_BIBLE_TEXT_FORMATTING
        | DISPLAYFEATURE_HIDE_CHAPTER_VERSE_NUMBERS
        | DISPLAYFEATURE_HIDE_FOOTNOTE_INDICATORS
        | DISPLAYFEATURE_HIDE_NON_BIBLE_TEXT
        | DISPLAYFEATURE_SHOW_VERSIFIED_PARAGRAPHS
        | DISPLAYFEATURE_HIDE_APPARATUS_INDICATORS;

    /**
     * 0x100 is the next bit after 0x80 and belongs to neither combination above.
     */
    static final int DISPLAYFEATURE_REMOVE_EMBEDDED_MEDIA_LINKS = 0x100;

    // LOG_
    static final int LOG_LEVEL_VERBOSE = 2;
    /**
     * These levels use the same numbers, 2 through 7, as the priorities in android.util.Log.
     */
    static final int LOG_LEVEL_DEBUG = 3;
    static final int LOG_LEVEL_INFO = 4;
    static final int LOG_LEVEL_WARN = 5;
    static final int LOG_LEVEL_ERROR = 6;
    static final int LOG_LEVEL_ASSERT = 7;

    // READCOLUMNS_
    static final int READCOLUMNS_AUTO = 0;
    /**
     * Zero selects automatic layout; each other value equals its column count.
     */
    static final int READCOLUMNS_ONE = 1;
    static final int READCOLUMNS_TWO = 2;
    static final int READCOLUMNS_THREE = 3;

    // COLORSCHEME_
    static final int COLORSCHEME_NORMAL = 0;
    static final int COLORSCHEME_SEPIA = 1;
    static final int COLORSCHEME_LOW_LIGHT = 2;
    static final int COLORSCHEME_DIALOG = 3;
    static final int COLORSCHEME_SYSTEM = 4;

    // DIGITALLIBRARYSETTING_
    static final int DIGITALLIBRARYSETTING_READING_COLUMNS = 2;
    static final int DIGITALLIBRARYSETTING_SCALING_FACTOR = 3;
    static final int DIGITALLIBRARYSETTING_HEADER = 5;
    static final int DIGITALLIBRARYSETTING_FOOTER = 6;
    static final int DIGITALLIBRARYSETTING_INLINE_FOOTNOTES = 7;
    static final int DIGITALLIBRARYSETTING_SCROLLING_READ_VIEW = 8;
    static final int DIGITALLIBRARYSETTING_DEFAULT_READING_FONT = 10;
    static final int DIGITALLIBRARYSETTING_GREEK_READING_FONT = 11;
    static final int DIGITALLIBRARYSETTING_HEBREW_READING_FONT = 12;
    static final int DIGITALLIBRARYSETTING_LINE_SPACING = 9;
    static final int DIGITALLIBRARYSETTING_READ_THEME = 1;
    static final int DIGITALLIBRARYSETTING_WORDS_OF_CHRIST_RED = 4;

    // TEXTEXPANSIONMODE_
    static final int TEXTEXPANSIONMODE_CHARACTER = 1;
    /**
     * Expansion modes start at 1; no mode has the value 0.
     */
    static final int TEXTEXPANSIONMODE_WORD = 2;
    static final int TEXTEXPANSIONMODE_BOUNDARY = 3;
}
