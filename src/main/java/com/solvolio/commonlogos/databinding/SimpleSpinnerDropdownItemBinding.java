/*
 * Holds a CheckedTextView as the root of this view binding; the private constructor stores it and
 * getRoot returns it.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.CheckedTextView;

import androidx.viewbinding.ViewBinding;

public final class SimpleSpinnerDropdownItemBinding implements ViewBinding {
    private final CheckedTextView rootView;

    private SimpleSpinnerDropdownItemBinding(CheckedTextView rootView) {
        this.rootView = rootView;
    }

    @Override
    public CheckedTextView getRoot() {
        return rootView;
    }
}
