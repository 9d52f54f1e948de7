/*
 * Reports web service failures as an IOException, keeping message and cause.
 */
package com.solvolio.architecture

import java.io.IOException

internal class RetrofitWebServiceException(message: String?, cause: Throwable?) : IOException(message, cause)
