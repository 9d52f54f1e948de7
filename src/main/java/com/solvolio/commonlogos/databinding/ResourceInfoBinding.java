/*
 * Wraps a ScrollView as the binding root, set once in the private constructor and returned by
 * getRoot.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.ScrollView;

import androidx.viewbinding.ViewBinding;

public final class ResourceInfoBinding implements ViewBinding {
    private final ScrollView rootView;

    private ResourceInfoBinding(ScrollView rootView) {
        this.rootView = rootView;
    }

    @Override
    public ScrollView getRoot() {
        return rootView;
    }
}
