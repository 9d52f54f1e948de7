/*
 * Base coroutine scope that runs work on Dispatchers.IO under one replaceable Job and offers a
 * shared exception handler. coroutineContext is rebuilt on each read, so after recreateJob new
 * launches join the fresh job. The handler is not part of coroutineContext and applies only where
 * callers add it to a launch.
 */
package com.solvolio.architecture

import android.util.Log
import android.view.Gravity
import android.widget.Toast
import com.solvolio.commonlogos.R
import com.solvolio.utility.android.CrashUtility
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * This class provides common coroutine behavior
 */
abstract class CoroutineScopeBase : CoroutineScope {
    private var job: CompletableJob = Job()

    fun cancelJobs() {
        if (!job.isCancelled) {
            job.cancel()
        }
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    fun recreateJob() {
        cancelJobs()
        job = Job()
    }

    /**
     * Open, so subclasses can replace the default centered short error toast.
     */
    protected open fun onError(e: Throwable) {
        val toast = Toast.makeText(UIContextHolder.context, R.string.error, Toast.LENGTH_SHORT)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    val defaultErrorHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // Cancels every coroutine under the current job and starts a new one, so one failure
            // stops sibling work but the scope stays usable.
            recreateJob()

            if (exception is CancellationException) {
                Log.e(TAG, "Coroutine cancelled", exception)
            } else {
                Log.e(TAG, "Exception thrown in coroutine", exception)
                CrashUtility.reportCaughtException(exception)
                // Starts a new coroutine in the fresh job, with Main replacing IO, so the toast is
                // shown on the UI thread.
                launch(Dispatchers.Main) {
                    onError(exception)
                }
            }
        }
    }

    /**
     * The same handler, for callers that ask for it as a function.
     */
    @JvmName("defaultErrorHandlerOf")
    fun getDefaultErrorHandler(): CoroutineExceptionHandler = defaultErrorHandler

    companion object {
        private const val TAG = "CoroutineScopeBase"
    }
}
