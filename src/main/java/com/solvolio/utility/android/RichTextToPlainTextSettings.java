package com.solvolio.utility.android;

/**
 * A POJO for settings used when converting rich text to plain text.
 */
public class RichTextToPlainTextSettings
{
    /** If true, strip superscript and subscript */
    public boolean stripSuperscriptSubscript;

    /** If true, eliminate newlines between paragraphs */
    public boolean singleSpaced;
}
