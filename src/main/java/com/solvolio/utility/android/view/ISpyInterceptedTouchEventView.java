/*
 * Lets an owner register the one callback that a layout notifies with every touch event passing
 * through its interception step.
 */
package com.solvolio.utility.android.view;

/**
 * A view implementing this interface only spies on the MotionEvents which it
 * intercepts before delivering the MotionEvents to its child views.
 * Implementers do not and cannot influence the event interception mechanism.
 */
public interface ISpyInterceptedTouchEventView
{
    void setOnSpyInterceptedTouchEventCallback( ISpyInterceptedTouchEventCallback callback );
}
