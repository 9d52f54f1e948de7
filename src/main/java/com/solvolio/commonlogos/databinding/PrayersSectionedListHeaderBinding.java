/*
 * The root is a single TextView, so getRoot returns the text view itself; the binding exposes no
 * other views.
 */
package com.solvolio.commonlogos.databinding;

import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

public final class PrayersSectionedListHeaderBinding implements ViewBinding {
    private final TextView rootView;

    private PrayersSectionedListHeaderBinding(TextView rootView) {
        this.rootView = rootView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public TextView getRoot() {
        return this.rootView;
    }
}
