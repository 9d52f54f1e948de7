/*
 * Holds a TwoLineListItem as the binding root, stored once by the private constructor and returned
 * by getRoot.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.TwoLineListItem;

import androidx.viewbinding.ViewBinding;

public final class SimpleListItem2Binding implements ViewBinding {
    private final TwoLineListItem rootView;

    private SimpleListItem2Binding(TwoLineListItem rootView) {
        this.rootView = rootView;
    }

    @Override
    public TwoLineListItem getRoot() {
        return rootView;
    }
}
