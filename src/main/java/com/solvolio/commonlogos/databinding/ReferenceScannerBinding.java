/*
 * Holds a ReferenceScannerView as the binding root, set once by the private constructor and
 * returned directly by getRoot.
 */
package com.solvolio.commonlogos.databinding;

import androidx.viewbinding.ViewBinding;

import com.solvolio.referencescanner.view.ReferenceScannerView;

public final class ReferenceScannerBinding implements ViewBinding {
    private final ReferenceScannerView rootView;

    private ReferenceScannerBinding(ReferenceScannerView rootView) {
        this.rootView = rootView;
    }

    @Override
    public ReferenceScannerView getRoot() {
        return rootView;
    }
}
