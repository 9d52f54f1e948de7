/*
 * Error payload with a code, message and details, nested through innerError to form a cause chain.
 */
package com.lansavio.facility

data class ServiceErrorDto (
		val code: String? = null,
		val message: String? = null,
		val details: String? = null,
		val innerError: ServiceErrorDto? = null
)
