/*
 * Keeps a weak reference to the activity most recently created or resumed, and falls back to the
 * application context when none is held. ActivityLifecycleObserver, attached to an activity's
 * lifecycle, sets the reference on create and on resume, and on stop clears it only if that same
 * activity is still the current one.
 */
package com.solvolio.architecture

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.solvolio.utility.android.ApplicationUtility
import java.lang.ref.WeakReference

object UIContextHolder {

    /**
     * Because the reference is weak, an activity that has been garbage collected also yields the
     * application context.
     */
    val context: Context
        get() = currentContext?.get() ?: ApplicationUtility.getApplicationContext()

    private var currentContext: WeakReference<Context>? = null

    class ActivityLifecycleObserver(val activity: Activity) : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
        @Suppress("unused")
        fun create() {
            Log.d("UIContextHolder", "Setting UI Context onCreate : ${activity.javaClass.simpleName}")
            currentContext = WeakReference(activity)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        @Suppress("unused")
        fun resume() {
            Log.d("UIContextHolder", "Setting UI Context onResume: ${activity.javaClass.simpleName}")
            currentContext = WeakReference(activity)
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        @Suppress("unused")
        fun stop() {
            Log.d("UIContextHolder", "Releasing UI Context: ${activity.javaClass.simpleName}")
            // An activity stopping after another one has resumed must not clear the newer
            // activity's context.
            if (currentContext?.get() == activity) {
                currentContext = null
                Log.w("UIContextHolder", "UI Context is temporarily null so application context will be used")
            }
        }
    }
}
