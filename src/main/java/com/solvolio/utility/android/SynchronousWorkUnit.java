/*
 * Declares a work unit whose subclasses do all their work inside one execute call.
 */
package com.solvolio.utility.android;

/**
 * Executes synchronously.
 */
public abstract class SynchronousWorkUnit extends WorkUnit {

    public abstract void execute();
}
