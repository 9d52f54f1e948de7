/*
 * Wraps a FrameLayout as the binding root; the private constructor stores it once and getRoot
 * returns it.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class SeekBarPreferenceBinding implements ViewBinding {
    private final FrameLayout rootView;

    private SeekBarPreferenceBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
