/*
 * Adapts the TextView editor-action callback to a MediaListFragment. Each IME action from its
 * search bar goes to the fragment's static onSearchBarEditorAction handler.
 */
package com.solvolio.commonlogos.visualcopy.view;

import android.view.KeyEvent;
import android.widget.TextView;

public final class MediaListFragmentEditorActionListener implements TextView.OnEditorActionListener {
    public final MediaListFragment fragment;

    public MediaListFragmentEditorActionListener(MediaListFragment mediaListFragment) {
        this.fragment = mediaListFragment;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // The handler's boolean is returned unchanged; true marks the editor action as handled.
        return MediaListFragment.onSearchBarEditorAction(this.fragment, textView, actionId, keyEvent);
    }
}
