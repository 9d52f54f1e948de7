/*
 * A LinearLayout that reports each event reaching its interception step to a single callback, then
 * leaves the decision to the plain LinearLayout logic, so the observer cannot change routing.
 */
package com.solvolio.utility.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * This LinearLayout spies on the MotionEvents which it intercepts before
 * delivering the MotionEvents to its child views.
 * Owners of this view do not and cannot influence the event interception mechanism.
 */
public final class SpyInterceptedTouchEventLinearLayout extends LinearLayout
    implements ISpyInterceptedTouchEventView
{
    public SpyInterceptedTouchEventLinearLayout( Context context, AttributeSet attrs )
    {
        super( context, attrs );
    }

    public SpyInterceptedTouchEventLinearLayout( Context context, AttributeSet attrs, int defStyleAttr )
    {
        super( context, attrs, defStyleAttr );
    }

    public void setOnSpyInterceptedTouchEventCallback( ISpyInterceptedTouchEventCallback callback )
    {
        m_callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent( MotionEvent ev )
    {
        // The callback runs unconditionally and before the standard decision, so one must be set
        // before any touch reaches this layout.
        m_callback.onSpyInterceptedTouchEvent( ev );
        return super.onInterceptTouchEvent( ev );
    }

    private ISpyInterceptedTouchEventCallback m_callback;
}
