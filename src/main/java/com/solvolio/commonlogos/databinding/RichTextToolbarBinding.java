/*
 * Wraps a HorizontalScrollView as the binding root, assigned once by the private constructor and
 * returned unchanged by getRoot.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.HorizontalScrollView;

import androidx.viewbinding.ViewBinding;

public final class RichTextToolbarBinding implements ViewBinding {
    private final HorizontalScrollView rootView;

    private RichTextToolbarBinding(HorizontalScrollView rootView) {
        this.rootView = rootView;
    }

    @Override
    public HorizontalScrollView getRoot() {
        return rootView;
    }
}
