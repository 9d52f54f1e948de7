/*
 * Keeps a FrameLayout as the binding's root view; the private constructor sets it and getRoot
 * returns that instance.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

public final class ResourcePanelFragmentBinding implements ViewBinding {
    private final FrameLayout rootView;

    private ResourcePanelFragmentBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }
}
