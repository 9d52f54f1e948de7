/*
 * Null-tolerant equivalence check: equal values, or two nulls, match; otherwise a non-null first
 * argument decides through isEquivalentTo.
 */
package com.lansavio.facility

class ServiceDataUtility {
	companion object {

		@JvmStatic
		fun areEquivalentDtos(first: ServiceDto?, second: ServiceDto?): Boolean {
			return first == second || (first != null && first.isEquivalentTo(second))
		}
	}
}
