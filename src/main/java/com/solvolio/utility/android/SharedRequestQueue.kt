/*
 * Holds a single Volley queue, made on first use; the default lazy is synchronized, so concurrent
 * first calls still make only one queue.
 */
package com.solvolio.utility.android

import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * One Volley request queue on the application context for the image loaders of list rows and
 * dialogs, so they share its dispatcher threads and the queue holds on to no activity.
 */
object SharedRequestQueue {
    val instance: RequestQueue by lazy { Volley.newRequestQueue(ApplicationUtility.getApplicationContext()) }
}
