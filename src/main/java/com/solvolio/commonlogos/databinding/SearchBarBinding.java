/*
 * Holds a ClearableAutoCompleteTextView as the root of this view binding; the private constructor
 * stores it once and getRoot returns that same view.
 */
package com.solvolio.commonlogos.databinding;

import androidx.viewbinding.ViewBinding;

import com.solvolio.utility.android.ClearableAutoCompleteTextView;

public final class SearchBarBinding implements ViewBinding {
    private final ClearableAutoCompleteTextView rootView;

    private SearchBarBinding(ClearableAutoCompleteTextView rootView) {
        this.rootView = rootView;
    }

    @Override
    public ClearableAutoCompleteTextView getRoot() {
        return rootView;
    }
}
