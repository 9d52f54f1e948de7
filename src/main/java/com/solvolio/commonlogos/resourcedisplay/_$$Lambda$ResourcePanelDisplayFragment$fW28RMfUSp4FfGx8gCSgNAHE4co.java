package com.solvolio.commonlogos.resourcedisplay;

import kotlin.jvm.functions.Function1;

/**
 * Function1 adapter that forwards its argument to the fragment's read-later callback and always
 * returns null.
 */
public final class _$$Lambda$ResourcePanelDisplayFragment$fW28RMfUSp4FfGx8gCSgNAHE4co implements Function1 {
    public final ResourcePanelDisplayFragment f$0;

    public _$$Lambda$ResourcePanelDisplayFragment$fW28RMfUSp4FfGx8gCSgNAHE4co(ResourcePanelDisplayFragment resourcePanelDisplayFragment) {
        this.f$0 = resourcePanelDisplayFragment;
    }

    @Override
    public final Object invoke(Object obj) {
        this.f$0._lambda$addOrRemoveToReadLater$0$ResourcePanelDisplayFragment(obj);
        return null;
    }
}
