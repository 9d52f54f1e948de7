/*
 * Declares what a notes store offers: loading the notes for a markup target, trashing a note by
 * id, counting notes and changing a note's highlight style, plus a deprecated popup-note lookup.
 */
package com.solvolio.documents.contracts.notes;

import com.solvolio.commonlogos.documents.IPopupNote;
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTarget;
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle;

import java.util.List;

public interface INotesManager {
    @Deprecated
    IPopupNote getPopupNote(String noteId);

    List<NoteInfo> loadNoteMarkup(ResourceMarkupTarget markupTarget);

    void trashNote(String noteId);

    int noteCount();

    void changeNoteHighlightStyle(String noteId, VisualMarkupNamedStyle style);
}
