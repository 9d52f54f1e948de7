/*
 * Holds a LinearLayout as the binding's root view, stored by the private constructor and returned
 * unchanged by every getRoot call.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class SelectHighlightNotebookBinding implements ViewBinding {
    private final LinearLayout rootView;

    private SelectHighlightNotebookBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }
}
