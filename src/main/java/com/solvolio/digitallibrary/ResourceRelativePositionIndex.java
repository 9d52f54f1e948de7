/*
 * Abstract map from a float relative position to a display title and to a ResourcePosition.
 */
package com.solvolio.digitallibrary;

import com.solvolio.utility.WorkState;

public abstract class ResourceRelativePositionIndex {
    public abstract String getRelativePositionTitle(float value);

    public abstract ResourcePosition getPosition(float value, WorkState workState);

}
