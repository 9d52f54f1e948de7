/*
 * Stores a LinearLayout root assigned in the private constructor and returns it from getRoot
 * without any lookup.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class PreferenceBinding implements ViewBinding {
    private final LinearLayout rootView;

    private PreferenceBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
