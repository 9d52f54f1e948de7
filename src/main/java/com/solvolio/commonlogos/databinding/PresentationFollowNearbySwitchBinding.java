/*
 * Binding over a FrameLayout root with no child fields; getRoot returns the same FrameLayout the
 * private constructor received.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class PresentationFollowNearbySwitchBinding implements ViewBinding {
    private final FrameLayout rootView;

    private PresentationFollowNearbySwitchBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
