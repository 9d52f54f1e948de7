/*
 * Holds only the root ConstraintLayout of its layout and returns it from getRoot; the private
 * constructor keeps creation inside the class.
 */
package com.solvolio.commonlogos.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class PassageListMultiSelectDialogBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    private PassageListMultiSelectDialogBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
