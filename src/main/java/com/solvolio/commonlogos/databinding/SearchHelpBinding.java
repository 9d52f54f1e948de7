/*
 * Holds a plain View as the binding root; the private constructor sets it and getRoot returns it.
 */
package com.solvolio.commonlogos.databinding;

import android.view.View;

import androidx.viewbinding.ViewBinding;

public final class SearchHelpBinding implements ViewBinding {
    private final View rootView;

    private SearchHelpBinding(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
