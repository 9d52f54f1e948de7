/*
 * Carries just a ConstraintLayout root; getRoot hands it back, and the private constructor limits
 * creation to the class.
 */
package com.solvolio.commonlogos.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class Prayers2ScheduleBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    private Prayers2ScheduleBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
