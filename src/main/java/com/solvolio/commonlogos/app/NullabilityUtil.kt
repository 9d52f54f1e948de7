package com.solvolio.commonlogos.app

/**
 * Simply asserts that the value is not null.
 */
inline fun <reified T> assertNotNull(value: T?, name: String): T =
    value ?: throw IllegalArgumentException("Required ${T::class.simpleName} missing: $name")
