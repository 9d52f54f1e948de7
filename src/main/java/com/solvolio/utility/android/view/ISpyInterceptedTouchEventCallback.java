/*
 * Receives each touch event a spying layout sees during interception.
 */
package com.solvolio.utility.android.view;

import android.view.MotionEvent;

public interface ISpyInterceptedTouchEventCallback
{
    void onSpyInterceptedTouchEvent( MotionEvent event );
}
