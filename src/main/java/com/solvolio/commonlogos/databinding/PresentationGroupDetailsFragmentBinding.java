/*
 * Stores the LinearLayout root of its layout and returns it from getRoot; no child views are
 * looked up or held.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class PresentationGroupDetailsFragmentBinding implements ViewBinding {
    private final LinearLayout rootView;

    private PresentationGroupDetailsFragmentBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
