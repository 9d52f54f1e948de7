/*
 * Binding with a ConstraintLayout root and no child fields; getRoot returns the stored view, and
 * only code in the class can construct it.
 */
package com.solvolio.commonlogos.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class Prayers2NewPrayerListBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    private Prayers2NewPrayerListBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
