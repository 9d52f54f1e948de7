/*
 * Lets a layout take a listener for its size changes.
 */
package com.solvolio.utility.android;

public interface OnSizeChangedLayout {

    void setOnSizeChangedListener(OnSizeChangedListener listener);
}
