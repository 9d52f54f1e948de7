/*
 * Callbacks for app activation (with the Activity and a first-time flag), inactivity and
 * deactivation.
 */
package com.solvolio.utility.android;

import android.app.Activity;
import android.content.Context;

public interface OnSessionListener {

    public void onApplicationActivated(Activity activity, boolean firstActivation);

    public void onApplicationInactivity(Context context);

    public void onApplicationDeactivated(Context context);
}
