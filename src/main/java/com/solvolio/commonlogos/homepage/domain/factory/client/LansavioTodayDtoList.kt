/*
 * Wraps the item list parsed by LansavioTodayManager; items may be null.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class LansavioTodayDtoList(
    val items: List<LansavioTodayDto>?,
)
