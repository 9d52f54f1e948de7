/*
 * Keeps the LinearLayout at the root of its layout and returns it from getRoot; callers get no
 * typed child fields.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class PresentationAvailableDialogItemBinding implements ViewBinding {
    private final LinearLayout rootView;

    private PresentationAvailableDialogItemBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
