/*
 * Receives a view's new width and height with the old ones.
 */
package com.solvolio.utility.android;

import android.view.View;

public interface OnSizeChangedListener {

    void onSizeChanged(View view, int w, int h, int oldw, int oldh);
}
