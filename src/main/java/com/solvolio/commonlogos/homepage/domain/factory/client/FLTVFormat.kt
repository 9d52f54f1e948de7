/*
 * One format's URL and type; width and height may be null.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class FLTVFormat(
    val url: String,
    val type: String,
    val width: Int?,
    val height: Int?
)
