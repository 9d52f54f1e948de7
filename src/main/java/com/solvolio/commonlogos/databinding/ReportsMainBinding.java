/*
 * Wraps a FrameLayout as the binding root, set once in the private constructor and returned by
 * getRoot.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ReportsMainBinding implements ViewBinding {
    private final FrameLayout rootView;

    private ReportsMainBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
