/*
 * One Lansavio Today item: optional id, title, description, cover images and formats.
 */
package com.solvolio.commonlogos.homepage.domain.factory.client

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class LansavioTodayDto(
    val id: String?,
    val title: String,
    val covers: List<FLTVCover>,
    val description: String,
    val formats: List<FLTVFormat>,
)
