/*
 * Callback contract with one method per Activity lifecycle event, plus new intents, each given the
 * activity; @Keep stops code shrinkers from removing or renaming it.
 */
package com.solvolio.commonlogos;

import android.app.Activity;

import androidx.annotation.Keep;

@Keep
public interface IOnLifecycleChangeListener
{
    public void onResume(Activity activity);
    public void onPause(Activity activity);
    public void onStop(Activity activity);
    public void onCreate(Activity activity);
    public void onStart(Activity activity);
    public void onRestart(Activity activity);
    public void onDestroy(Activity activity);
    public void onNewIntent(Activity activity);
}
