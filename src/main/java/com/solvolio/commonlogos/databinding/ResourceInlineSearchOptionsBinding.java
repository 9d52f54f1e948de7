/*
 * Holds a ConstraintLayout as this binding's root, assigned once through the private constructor
 * and returned by getRoot.
 */
package com.solvolio.commonlogos.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ResourceInlineSearchOptionsBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    private ResourceInlineSearchOptionsBinding(ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
