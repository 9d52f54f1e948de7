/*
 * Wraps an AppBarLayout as the binding root, assigned once by the private constructor and returned
 * unchanged by getRoot.
 */
package com.solvolio.commonlogos.databinding;

import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;

public final class SearchToolbarBinding implements ViewBinding {
    private final AppBarLayout rootView;

    private SearchToolbarBinding(AppBarLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public AppBarLayout getRoot() {
        return rootView;
    }
}
