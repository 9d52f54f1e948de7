/*
 * Wraps a LinearLayout root with no child fields; getRoot returns the exact instance passed to the
 * private constructor.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class Prayers2ScheduleMonthlyTab1Binding implements ViewBinding {
    private final LinearLayout rootView;

    private Prayers2ScheduleMonthlyTab1Binding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
