/*
 * Pairs an optional result value with an optional ServiceError; both default to null.
 */
package com.solvolio.commonlogos.reports

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class ServiceResult<T: Any>(
	val value: T? = null,
	val error: ServiceError? = null,
)
