/*
 * Base for DTOs that define their own equivalence against another DTO, which may be null.
 */
package com.lansavio.facility

abstract class ServiceDto {
	abstract fun isEquivalentTo(other: ServiceDto?): Boolean
}
