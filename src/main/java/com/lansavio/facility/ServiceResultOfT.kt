/*
 * Value result whose value getter calls verify before it returns the stored value.
 */
package com.lansavio.facility

class ServiceResultOfT<T>(private val storedValue: T) : ServiceResult() {
	val value get() = verify().let { storedValue }
}
