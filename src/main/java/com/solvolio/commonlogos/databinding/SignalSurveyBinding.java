/*
 * Holds a RelativeLayout as the binding root, assigned once by the private constructor and
 * returned by getRoot.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

public final class SignalSurveyBinding implements ViewBinding {
    private final RelativeLayout rootView;

    private SignalSurveyBinding(RelativeLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public RelativeLayout getRoot() {
        return rootView;
    }
}
