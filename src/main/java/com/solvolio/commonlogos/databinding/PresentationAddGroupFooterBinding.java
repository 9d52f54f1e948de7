/*
 * Minimal binding: a LinearLayout root kept in a final field and returned by getRoot, with no
 * named child views exposed.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class PresentationAddGroupFooterBinding implements ViewBinding {
    private final LinearLayout rootView;

    private PresentationAddGroupFooterBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
