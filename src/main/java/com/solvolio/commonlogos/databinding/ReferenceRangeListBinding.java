/*
 * Holds a LinearLayout as the binding root, stored once by the private constructor and returned
 * unchanged by each getRoot call.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class ReferenceRangeListBinding implements ViewBinding {
    private final LinearLayout rootView;

    private ReferenceRangeListBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
