/*
 * Binding whose root is a ViewPager; it keeps that pager in a final field and returns it from
 * getRoot as a ViewPager.
 */
package com.solvolio.commonlogos.databinding;

import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

public final class Prayers2ScheduleMonthlyBinding implements ViewBinding {
    private final ViewPager rootView;

    private Prayers2ScheduleMonthlyBinding(ViewPager rootView) {
        this.rootView = rootView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ViewPager getRoot() {
        return this.rootView;
    }
}
