/*
 * Abstract parcelable request whose subclasses report force-play and full-size flags.
 */
package com.solvolio.commonlogos.audio;

import android.os.Parcelable;

public abstract class AudioRequest implements Parcelable {

    public abstract boolean getForcePlay();

    public abstract boolean getForceFullSize();

}
