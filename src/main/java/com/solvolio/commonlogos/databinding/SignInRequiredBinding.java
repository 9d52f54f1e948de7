/*
 * Holds a LinearLayout as the binding root, stored once by the private constructor and returned
 * unchanged by getRoot.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class SignInRequiredBinding implements ViewBinding {
    private final LinearLayout rootView;

    private SignInRequiredBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
