/*
 * Error code strings meant for ServiceErrorDto.code, shared as constants so producers and callers
 * compare identical values.
 */
package com.lansavio.facility

class ServiceErrors {
	companion object {
		/**
		 * Being const, these values also work where a compile-time constant is required, such as
		 * annotation arguments.
		 */
		const val CONFLICT = "Conflict"
		const val INTERNAL_ERROR = "InternalError"
		const val INVALID_REQUEST = "InvalidRequest"
		const val INVALID_RESPONSE = "InvalidResponse"
		const val NOT_AUTHENTICATED = "NotAuthenticated"
		const val NOT_AUTHORIZED = "NotAuthorized"
		const val NOT_FOUND = "NotFound"
		const val NOT_MODIFIED = "NotModified"
		const val REQUEST_TOO_LARGE = "RequestTooLarge"
		const val SERVICE_UNAVAILABLE = "ServiceUnavailable"
		const val TIMEOUT = "Timeout"
		const val TOO_MANY_REQUESTS = "TooManyRequests"
	}
}
