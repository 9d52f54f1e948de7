/*
 * Wraps one TextView as the binding root; the private constructor stores it once and getRoot
 * returns that view.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class SignInMessageContentBinding implements ViewBinding {
    private final TextView rootView;

    private SignInMessageContentBinding(TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    public TextView getRoot() {
        return rootView;
    }
}
