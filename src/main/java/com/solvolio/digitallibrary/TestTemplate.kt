/*
 * Data class grouping three template strings; only resourceId may be null.
 */
package com.solvolio.digitallibrary

data class TestTemplate(
    val resourceId: String?,
    val referencePrefix: String,
    val appCommandTemplate: String,
)
