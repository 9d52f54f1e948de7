/*
 * Holds the root of a layout whose top-level view is a FilterParentItemView; with no child fields,
 * getRoot returns that view typed as FilterParentItemView.
 */
package com.solvolio.commonlogos.databinding;

import androidx.viewbinding.ViewBinding;

import com.solvolio.architecture.facetfilter.view.FilterParentItemView;

public final class PassageListHeaderBinding implements ViewBinding {
    private final FilterParentItemView rootView;

    private PassageListHeaderBinding(FilterParentItemView rootView) {
        this.rootView = rootView;
    }

    @Override // androidx.viewbinding.ViewBinding
    public FilterParentItemView getRoot() {
        return this.rootView;
    }
}
