/*
 * Coarse activity lifecycle positions tracked by ActivityBase, in lifecycle order.
 */
package com.solvolio.utility.android;

public enum ActivityState {
    INITIALIZED,
    CREATED,
    STARTED,
    RUNNING,
    DESTROYED
}
