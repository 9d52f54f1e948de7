/*
 * Holds a FrameLayout root in a final field and exposes it through getRoot typed as FrameLayout.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class PresentationContainerBinding implements ViewBinding {
    private final FrameLayout rootView;

    private PresentationContainerBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
