/*
 * Declares the one call that fetches prayer lists as PrayerListDto values.
 */
package com.lansavio.homepageprayerlistapi

import com.solvolio.utility.KeepForProguard

@KeepForProguard
interface IPrayerListApi {
    fun getPrayerLists(): List<PrayerListDto>
}
