/*
 * Wraps one TextView as the binding root; the private constructor stores it once and getRoot
 * returns that view.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class SimpleDialogListItemBinding implements ViewBinding {
    private final TextView rootView;

    private SimpleDialogListItemBinding(TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    public TextView getRoot() {
        return rootView;
    }
}
