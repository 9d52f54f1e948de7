/*
 * Wraps one TextView as the root of a view binding; the private constructor stores it once and
 * getRoot returns that same view.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class ReferenceRangeBuilderListItemBinding implements ViewBinding {
    private final TextView rootView;

    private ReferenceRangeBuilderListItemBinding(TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    public TextView getRoot() {
        return rootView;
    }
}
