/*
 * View-model base that stores a title and pushes each change to an optional navigator. Subclasses
 * set the title, and any caller can read it or attach the navigator.
 */
package com.solvolio.commonlogos;

import com.solvolio.utility.android.StandardViewModel;

public abstract class AbstractNoteViewModel extends StandardViewModel {
    private NoteViewModelNavigator m_navigator;
    private String m_title;

    public interface NoteViewModelNavigator {
        void setTitle(String title);
    }

    public final String getTitle() {
        return this.m_title;
    }

    public final void setNavigator(NoteViewModelNavigator navigator) {
        this.m_navigator = navigator;
    }

    protected final void setTitle(String title) {
        this.m_title = title;
        // With no navigator attached, the title is still stored for getTitle, but a navigator
        // attached later is not sent the earlier title.
        NoteViewModelNavigator noteViewModelNavigator = this.m_navigator;
        if (noteViewModelNavigator != null) {
            noteViewModelNavigator.setTitle(title);
        }
    }
}
