/*
 * Holds a note id and its rich-text content for the deprecated popup-note interface. Both values
 * are set only in the constructor and are returned as they were given.
 */
package com.solvolio.documents.contracts.notes;

import com.solvolio.commonlogos.documents.IPopupNote;

@Deprecated
public class PopupNote implements IPopupNote {

    private String m_noteId;
    private String m_richTextContent;

    public PopupNote(String noteId, String richTextContent) {
        this.m_noteId = noteId;
        this.m_richTextContent = richTextContent;
    }

    @Override
    public String getNoteId() {
        return m_noteId;
    }

    @Override
    public String getRichTextContent() {
        return m_richTextContent;
    }
}
