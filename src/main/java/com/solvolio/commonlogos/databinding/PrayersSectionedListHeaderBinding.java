package com.solvolio.commonlogos.databinding;

import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/**
 * Exposes the root of the sectioned list header. The header is a single TextView.
 */
public final class PrayersSectionedListHeaderBinding implements ViewBinding {
    private TextView rootView;

    @Override // androidx.viewbinding.ViewBinding
    public TextView getRoot() {
        return this.rootView;
    }
}
