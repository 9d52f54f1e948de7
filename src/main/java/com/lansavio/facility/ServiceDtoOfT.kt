/*
 * Self-typed DTO base whose untyped equivalence check casts the argument and forwards it to the
 * typed overload.
 */
package com.lansavio.facility

abstract class ServiceDtoOfT<T : ServiceDtoOfT<T>> : ServiceDto() {
	abstract fun isEquivalentTo(other: T?): Boolean

	override fun isEquivalentTo(other: ServiceDto?): Boolean {
		@[Suppress("UNCHECKED_CAST")]
		return this.isEquivalentTo(other as T)
	}
}
