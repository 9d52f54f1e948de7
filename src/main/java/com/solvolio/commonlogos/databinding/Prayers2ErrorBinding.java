/*
 * Keeps a reference to a LinearLayout root and hands it back from getRoot; there are no child view
 * fields to look up.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class Prayers2ErrorBinding implements ViewBinding {
    private final LinearLayout rootView;

    private Prayers2ErrorBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
