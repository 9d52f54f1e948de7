/*
 * Holds a ReferenceScannerResultView as the root of this view binding; the private constructor
 * stores it and getRoot returns that same instance.
 */
package com.solvolio.commonlogos.databinding;

import androidx.viewbinding.ViewBinding;

import com.solvolio.referencescanner.view.ReferenceScannerResultView;

public final class ReferenceScannerResultBinding implements ViewBinding {
    private final ReferenceScannerResultView rootView;

    private ReferenceScannerResultBinding(ReferenceScannerResultView rootView) {
        this.rootView = rootView;
    }

    @Override
    public ReferenceScannerResultView getRoot() {
        return rootView;
    }
}
