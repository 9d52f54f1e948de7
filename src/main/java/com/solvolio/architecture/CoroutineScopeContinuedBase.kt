/*
 * Scope that reuses a caller's coroutine context as it is, so its coroutines share that context's
 * Job; the context must hold a Job or construction throws.
 */
package com.solvolio.architecture

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

abstract class CoroutineScopeContinuedBase(continuedCoroutineContext: CoroutineContext) : CoroutineScope {
    override val coroutineContext: CoroutineContext = continuedCoroutineContext
    private val job: Job = coroutineContext[Job.Key]!!
}
