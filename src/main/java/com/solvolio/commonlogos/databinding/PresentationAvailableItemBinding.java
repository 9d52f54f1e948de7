/*
 * LinearLayout-rooted binding with no child references; getRoot returns the view given to the
 * private constructor.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class PresentationAvailableItemBinding implements ViewBinding {
    private final LinearLayout rootView;

    private PresentationAvailableItemBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
