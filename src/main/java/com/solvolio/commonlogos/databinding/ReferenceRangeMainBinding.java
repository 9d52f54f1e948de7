/*
 * Keeps a ConstraintLayout as the binding root; the private constructor assigns the final field
 * and getRoot returns that instance.
 */
package com.solvolio.commonlogos.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ReferenceRangeMainBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    private ReferenceRangeMainBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
