/*
 * Holds a ScrollView as the binding root, stored once by the private constructor and returned
 * unchanged by getRoot.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;

public final class RichTextTextOptionsBinding implements ViewBinding {
    private final ScrollView rootView;

    private RichTextTextOptionsBinding(ScrollView rootView) {
        this.rootView = rootView;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }
}
