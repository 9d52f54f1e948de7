package com.solvolio.commonlogos.reading;

public interface IShowGlobalPaneWork
{
    /** Call when work has started. */
    public void onGlobalWorkStarted(boolean isAsyncOperation);

    /** Call when work completes. */
    public void onGlobalWorkFinished();
}
