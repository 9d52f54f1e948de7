package com.solvolio.architecture

import android.util.Log
import android.view.Gravity
import android.widget.Toast

import com.solvolio.commonlogos.R
import com.solvolio.utility.android.CrashUtility

import java.util.concurrent.CancellationException

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**Base coroutine scope class for the use of coroutines
 *
 * This provides on top of CoroutineScope a default exception handler, a Job and Dispatcher. This class lifecycle is dependent on the consumer.
 * Clients need to be aware of the Job event hierarchy. If a coroutine fails then a new Job is created and assigned to the scope.
 * Default dispatcher set to IO, if it needs to be changed then it needs to be enforced by the consumer
 */
class LogosCoroutineScope : CoroutineScope {
    // Recreates the job on every failure; failures other than cancellation are reported and shown to the user
    private val defaultErrorHandler = CoroutineExceptionHandler { _, exception ->
        // Reset Scope Job
        recreateJob()

        if (exception is CancellationException) {
            // Exceptions of this type are thrown if a coroutine is cancelled. This is intentional and no CrashUtility exceptions should be recorded
            Log.e("LogosCoroutineScope", "Coroutine cancelled", exception)
        } else {
            Log.e("LogosCoroutineScope", "Exception thrown in coroutine", exception)
            CrashUtility.reportCaughtException(exception)

            // Launched on the fresh job, since the failed one is already cancelled; a Toast must
            // be shown on the main thread.
            launch(Dispatchers.Main) {
                // Show a message to the user to indicate the operation has failed
                onError()
            }
        }
    }

    /**
     * Built on each read so coroutines launched after recreateJob pick up the current job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job + defaultErrorHandler

    private var job = Job()

    /**
     * Cancelling leaves the scope unusable until recreateJob is called.
     */
    fun cancelJobs() {
        if (!job.isCancelled) {
            job.cancel()
        }
    }

    fun recreateJob() {
        // Cancel current job
        cancelJobs()
        // Create a new job.
        job = Job()
    }

    // Inform the user that something has gone wrong
    private fun onError() {
        val toast = Toast.makeText(
                UIContextHolder.context,
                R.string.error,
                Toast.LENGTH_SHORT
        )
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    companion object {
    }
}
