package com.solvolio.commonlogos.databinding;

import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/**
 * Binding for a dialog list item whose root is a TextView; getRoot returns it typed.
 */
public final class SimpleDialogListItemBinding implements ViewBinding {
    private TextView rootView;

    @Override
    public TextView getRoot() {
        return rootView;
    }
}
