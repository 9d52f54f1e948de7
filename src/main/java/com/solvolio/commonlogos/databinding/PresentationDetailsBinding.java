/*
 * Wraps a LinearLayout root; its only state is that final reference, which getRoot returns
 * unchanged.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class PresentationDetailsBinding implements ViewBinding {
    private final LinearLayout rootView;

    private PresentationDetailsBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
