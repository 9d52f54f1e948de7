/*
 * Result whose error is null on success; verify turns a present error into a thrown
 * ServiceException.
 */
package com.lansavio.facility

open class ServiceResult(val error: ServiceErrorDto? = null) {
	val isSuccess get() = error === null
	val isFailure get() = error !== null

	fun verify() {
		if (error !== null) {
			throw ServiceException(error)
		}
	}
}
