/*
 * Holds a FrameLayout as the binding root, stored once by the private constructor and returned
 * unchanged by getRoot.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ResourcePanelBinding implements ViewBinding {
    private final FrameLayout rootView;

    private ResourcePanelBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
