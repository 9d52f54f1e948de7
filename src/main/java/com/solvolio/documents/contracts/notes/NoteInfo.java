/*
 * Describes one note as loaded from markup. The id, indicator kind, colour, markup kind and style
 * path are fixed at construction. The text range, data type reference, saved range text and
 * headword details are mutable and are filled in later through setters. A null colour passed to
 * the constructor falls back to a default, so getColor always returns a usable int.
 */
package com.solvolio.documents.contracts.notes;

import android.graphics.Color;

import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.utility.StringUtility;

public final class NoteInfo {
    /**
     * Opaque colour with red and green at 0xEE and no blue, used whenever the constructor receives
     * a null colour.
     */
    private static final int DEFAULT_INDICATOR_COLOR = Color.argb(255, 0xEE, 0xEE, 0x00);

    private final String m_noteId;
    private final NoteIndicatorKind m_indicatorKind;
    private final int m_color;
    private final NoteMarkupKind m_markupKind;
    private final String m_markupStylePath;
    /**
     * These fields start out null and stay null until their setters are called, so a caller
     * reading them has to handle null.
     */
    private ResourceTextRange m_textRange;
    private IDataTypeReference m_dataTypeReference;
    private String m_savedTextRange;
    private String m_headwordLanguage;
    private String m_headword;

    public NoteInfo(
        String noteId,
        NoteIndicatorKind indicatorKind,
        Integer color,
        NoteMarkupKind markupKind,
        String markupStylePath) {

        m_noteId = noteId;
        m_indicatorKind = indicatorKind;
        // The colour is taken as a boxed Integer so that a missing value can arrive as null and be
        // replaced here, rather than being unboxed and throwing.
        m_color = color != null ? color : DEFAULT_INDICATOR_COLOR;
        m_markupKind = markupKind;
        m_markupStylePath = markupStylePath;
    }
    
    @Override
    public String toString() {
        return "NoteInfo [nodeId=" + m_noteId + ", stylePath=" + m_markupStylePath + "]";
    }

    public IDataTypeReference getDataTypeReference() {
        return m_dataTypeReference;
    }

    public void setDataTypeReference(IDataTypeReference dataTypeReference) {
        m_dataTypeReference = dataTypeReference;
    }

    public String getSavedTextRange() {
        return m_savedTextRange;
    }

    public void setSavedTextRange(String savedTextRange) {
        m_savedTextRange = savedTextRange;
    }

    public ResourceTextRange getTextRange() {
        return m_textRange;
    }

    public void setTextRange(ResourceTextRange textRange) {
        m_textRange = textRange;
    }

    public String getHeadwordLanguage() {
        return m_headwordLanguage;
    }

    public void setHeadwordLanguage(String headwordLanguage) {
        m_headwordLanguage = headwordLanguage;
    }

    public String getHeadword() {
        return m_headword;
    }

    public void setHeadword(String headword) {
        m_headword = headword;
    }

    public String getNoteId() {
        return m_noteId;
    }

    public NoteIndicatorKind getIndicatorKind() {
        return m_indicatorKind;
    }

    public int getColor() {
        return m_color;
    }

    public NoteMarkupKind getMarkupKind() {
        return m_markupKind;
    }

    public String getMarkupStylePath() {
        return m_markupStylePath;
    }


    /**
     * Returns whether this note contains highlight markup.
     *
     * @return true if the markup kind is not None or a markup style path is set.
     */
    public boolean isHighlight() {
        // Either condition is enough: kind Custom with an empty path gives true, and kind None
        // with path "PencilUnderline" also gives true. Only kind None together with a null or
        // empty path gives false.
        return getMarkupKind() != NoteMarkupKind.None || !StringUtility.isNullOrEmpty(getMarkupStylePath());
    }
}
