/*
 * Runs a JSON request through a suspend handler in the fragment's coroutine scope and reports back
 * a JSON string: the response body wrapped as ServiceResult, or its code and message as
 * ServiceError. fragment and handler are lateinit and must be set before invoke.
 */
package com.solvolio.commonlogos.reports

import com.solvolio.utility.JsonUtility
import kotlinx.coroutines.launch
import retrofit2.Response

class ApiRequestHandler protected constructor() : (String?, (Result<String>)->Unit) -> Unit {
    override fun invoke(data: String?, callback: (Result<String>) -> Unit) {
        val body = data?.let { JsonUtility.fromJson(it, Any::class.java) }
        val requestHandled = body?.let {
            fragment.launch {

                handler(body)?.also {
                    callback(Result.success(
                        JsonUtility.toJson(
                            if (it.isSuccessful) {
                                ServiceResult(it.body())
                            } else {
                                ServiceError(it.code().toString(), it.message())
                            }
                        )
                    ))
                } ?: run {
                    callback(Result.failure(Throwable("Unknown")))
                }
            }
        }

        // Null input, or a parse that yields null, launches nothing, so the callback gets this
        // failure instead.
        if (requestHandled == null) {
            callback(Result.failure(Throwable("Unknown")))
        }
    }
    lateinit var fragment: ReportsFragment

    lateinit var handler: suspend (Any) -> Response<*>?
}
