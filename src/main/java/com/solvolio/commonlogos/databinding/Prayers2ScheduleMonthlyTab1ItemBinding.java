/*
 * The root of this binding is itself a ToggleButton, so getRoot returns the interactive view
 * directly rather than a container holding it.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.ToggleButton;

import androidx.viewbinding.ViewBinding;

public final class Prayers2ScheduleMonthlyTab1ItemBinding implements ViewBinding {
    private final ToggleButton rootView;

    private Prayers2ScheduleMonthlyTab1ItemBinding(ToggleButton rootView) {
        this.rootView = rootView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ToggleButton getRoot() {
        return this.rootView;
    }
}
