/*
 * Stores a FrameLayout root view and returns it unchanged from getRoot, with no other views
 * exposed to callers.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class Prayers2MainBinding implements ViewBinding {
    private final FrameLayout rootView;

    private Prayers2MainBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public FrameLayout getRoot() {
        return this.rootView;
    }
}
