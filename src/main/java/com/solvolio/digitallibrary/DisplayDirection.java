/*
 * Two-valued direction; invert swaps FORWARD and BACKWARD.
 */
package com.solvolio.digitallibrary;

public enum DisplayDirection {

    FORWARD, BACKWARD;

    public DisplayDirection invert() {
        if (this == FORWARD) {
            return BACKWARD;
        } else {
            return FORWARD;
        }
    }
}
