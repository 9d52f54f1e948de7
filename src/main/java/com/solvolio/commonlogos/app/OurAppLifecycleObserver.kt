package com.solvolio.commonlogos.app

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

/**
 * Register this observer to keep track of when the app goes in and out of the foreground.
 * Well, at least if the LifecycleOwner notifies you properly.
 */
object OurAppLifecycleObserver : LifecycleObserver {
    /**
     * Starts false, so the app counts as background until the first ON_START is delivered.
     */
    private var appInForeground: Boolean = false

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        Log.d("OurAppLifecycleObserver", "App in Foreground")
        appInForeground = true
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        Log.d("OurAppLifecycleObserver", "App in Background")
        appInForeground = false
    }

    /**
     * Reflects only the last ON_START or ON_STOP received; without a registered owner it stays
     * false.
     */
    fun isAppInForeground(): Boolean {
        return appInForeground
    }
}
