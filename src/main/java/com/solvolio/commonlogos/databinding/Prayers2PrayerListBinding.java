/*
 * Holds a final ConstraintLayout root; getRoot returns it typed as ConstraintLayout so callers
 * need no cast from View.
 */
package com.solvolio.commonlogos.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class Prayers2PrayerListBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    private Prayers2PrayerListBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
