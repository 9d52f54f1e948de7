/*
 * Immutable location of a reading pane, made of a resource id plus its saved position and saved
 * reference strings, all final and set once by the constructor.
 */
package com.solvolio.commonlogos;

import androidx.annotation.NonNull;

public class ReadingPaneLocation {
    public final @NonNull String resourceId;
    public final @NonNull String savedPosition;
    public final @NonNull String savedReference;

    public ReadingPaneLocation(@NonNull String resourceId,
                               @NonNull String savedPosition,
                               @NonNull String savedReference) {
        this.resourceId = resourceId;
        this.savedPosition = savedPosition;
        this.savedReference = savedReference;
    }
}
