package com.solvolio.utility;

/**
 * Generic interface that background processes can use to monitor for cancellation.
 */
public interface IWorkState
{
    //
    // Interface

    /**
     * Returns whether the containing work has been cancelled. Some long processes can listen for this.
     */
    boolean isCancelled();
}
