/*
 * Holds one table-of-contents entry: a title, its indexed offset and an optional article id.
 */
package com.solvolio.digitallibrary

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class LogosResourceTableOfContentsIndexData(
		val title: String,
		val indexedOffset: Int,
		val articleId: String?
)
