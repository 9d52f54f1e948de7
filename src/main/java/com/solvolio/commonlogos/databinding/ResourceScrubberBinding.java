/*
 * Holds a CustomSeekBar as the binding root; the private constructor stores it once and getRoot
 * returns that same view.
 */
package com.solvolio.commonlogos.databinding;

import androidx.viewbinding.ViewBinding;

import com.solvolio.commonlogos.reading.CustomSeekBar;

public final class ResourceScrubberBinding implements ViewBinding {
    private final CustomSeekBar rootView;

    private ResourceScrubberBinding(CustomSeekBar rootView) {
        this.rootView = rootView;
    }

    @Override
    public CustomSeekBar getRoot() {
        return rootView;
    }
}
