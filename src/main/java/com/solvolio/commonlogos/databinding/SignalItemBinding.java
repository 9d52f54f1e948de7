/*
 * Wraps a LinearLayout as the binding root, set once in the private constructor and returned by
 * getRoot.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class SignalItemBinding implements ViewBinding {
    private final LinearLayout rootView;

    private SignalItemBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
