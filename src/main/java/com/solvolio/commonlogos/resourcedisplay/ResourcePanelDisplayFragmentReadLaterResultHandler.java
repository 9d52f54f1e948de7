/*
 * Lets code that expects a Kotlin one-argument function call back into
 * ResourcePanelDisplayFragment from Java. Because the Function1 is raw, the result arrives as an
 * untyped Object.
 */
package com.solvolio.commonlogos.resourcedisplay;

import kotlin.jvm.functions.Function1;

/**
 * Function1 adapter that forwards its argument to the fragment's read-later callback and always
 * returns null.
 */
public final class ResourcePanelDisplayFragmentReadLaterResultHandler implements Function1 {
    public final ResourcePanelDisplayFragment fragment;

    public ResourcePanelDisplayFragmentReadLaterResultHandler(ResourcePanelDisplayFragment resourcePanelDisplayFragment) {
        this.fragment = resourcePanelDisplayFragment;
    }

    @Override
    public final Object invoke(Object result) {
        this.fragment.onReadLaterResult(result);
        // The return value carries nothing; the call to onReadLaterResult is the only effect.
        return null;
    }
}
