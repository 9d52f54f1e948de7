/*
 * Pairs a field name with a value and kind, all nullable.
 */
package com.lansavio.visualcopyapi.v1.models

data class SmartMediaFieldValueDto(val name: String? = null, val value: String? = null, val kind: String? = null)
