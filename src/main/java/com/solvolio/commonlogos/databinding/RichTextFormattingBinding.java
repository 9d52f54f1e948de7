/*
 * Keeps a ScrollView as the binding's root view; the private constructor sets it and getRoot
 * returns that instance.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;

public final class RichTextFormattingBinding implements ViewBinding {
    private final ScrollView rootView;

    private RichTextFormattingBinding(ScrollView rootView) {
        this.rootView = rootView;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }
}
