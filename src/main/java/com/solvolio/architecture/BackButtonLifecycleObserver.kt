package com.solvolio.architecture

import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.solvolio.commonlogos.app.IBackButtonHandler
import com.solvolio.commonlogos.app.IBackButtonListener

/**
 * A helper class for adding back button functionality to a fragment in a lifecycle safe way
 */
class BackButtonLifecycleObserver (
        private val activity: FragmentActivity?,
        private val canGoBack: () -> Boolean,
        private val goBack: () -> Boolean
    ) : LifecycleObserver {

    /**
     * Convenience constructor for simple cases
     */
    constructor(activity: FragmentActivity?, simpleGoBack: () -> Unit) : this(
        activity,
        { true },
        {
            simpleGoBack()
            true
        }
    )

    private var backButtonSubscription: Subscription? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        // If we're already subscribed or if we aren't able to go back, no need to subscribe
        if (backButtonSubscription == null && canGoBack()) {
            val localActivity = activity
            if (localActivity != null) {
                if (localActivity is IBackButtonHandler) {
                    // The subscription is kept so pause can remove this listener and resume does
                    // not add a second one.
                    backButtonSubscription = localActivity.addBackButtonListener(object : IBackButtonListener {
                        override fun onBackPressed(): Boolean {
                            return goBack()
                        }

                        override fun onBackLongPressed(): Boolean {
                            // Long presses are not handled, so they go to other listeners.
                            return false
                        }
                    })
                } else {
                    // If the activity cannot dispatch back presses, this observer does nothing; a
                    // null activity is ignored without a log.
                    Log.w(TAG, "Failed to add back button functionality for activity " + localActivity.javaClass.simpleName)
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pause() {
        // Unsubscribe so that we don't try back when not connected
        backButtonSubscription?.unsubscribe()
        // Clearing the subscription lets the next resume subscribe again.
        backButtonSubscription = null
    }

    companion object {
        private val TAG = "BackButtonLifecycleObserver"
    }
}
