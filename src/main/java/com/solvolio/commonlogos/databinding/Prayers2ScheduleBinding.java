package com.solvolio.commonlogos.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Exposes the root of the prayer schedule layout as a ConstraintLayout, with no children bound.
 */
public final class Prayers2ScheduleBinding implements ViewBinding {
    private ConstraintLayout rootView;

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
