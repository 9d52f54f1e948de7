/*
 * Optional error code and message, both null by default, so ServiceError() carries neither.
 */
package com.solvolio.commonlogos.reports

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class ServiceError(
	val code: String? = null,
	val message: String? = null,
)
