/*
 * A history entry tied to a resource, whose resource id may be null.
 */
package com.solvolio.commonlogos.resourcedisplay;

import androidx.annotation.Nullable;

public interface ResourceBackedHistoryItem {
    @Nullable String getResourceId();
}
