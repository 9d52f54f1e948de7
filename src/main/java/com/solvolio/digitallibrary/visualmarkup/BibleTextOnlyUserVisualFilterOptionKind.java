/*
 * Lists the Bible-text-only option kinds; each name forms part of an option's preference key.
 */
package com.solvolio.digitallibrary.visualmarkup;

public enum BibleTextOnlyUserVisualFilterOptionKind
{
    BibleTextFormatting,
    ChapterVerseNumbers,
    FootnoteIndicators,
    NonBibleText,
    OneVersePerLine,
}
