/*
 * Adapts the TextView editor-action callback to a MediaItemFragment. Each IME action, with its
 * action id and key event, is forwarded to the fragment's static onFieldEditorAction handler.
 */
package com.solvolio.commonlogos.visualcopy.view;

import android.view.KeyEvent;
import android.widget.TextView;

public final class MediaItemFragmentEditorActionListener implements TextView.OnEditorActionListener {
    public final MediaItemFragment fragment;

    public MediaItemFragmentEditorActionListener(MediaItemFragment mediaItemFragment) {
        this.fragment = mediaItemFragment;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // The handler's boolean becomes the callback result, so true tells the TextView the action
        // was consumed.
        return MediaItemFragment.onFieldEditorAction(this.fragment, textView, actionId, keyEvent);
    }
}
