/*
 * Holds a SwitchCompat as the binding root; the private constructor stores it once and getRoot
 * returns that same view.
 */
package com.solvolio.commonlogos.databinding;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

public final class SplitPanelSettingsBinding implements ViewBinding {
    private final SwitchCompat rootView;

    private SplitPanelSettingsBinding(SwitchCompat rootView) {
        this.rootView = rootView;
    }

    @Override
    public SwitchCompat getRoot() {
        return rootView;
    }
}
