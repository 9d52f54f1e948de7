/*
 * Wraps a TextView as the binding root, set once in the private constructor and returned by
 * getRoot.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class SimpleSpinnerItemBinding implements ViewBinding {
    private final TextView rootView;

    private SimpleSpinnerItemBinding(TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    public TextView getRoot() {
        return rootView;
    }
}
