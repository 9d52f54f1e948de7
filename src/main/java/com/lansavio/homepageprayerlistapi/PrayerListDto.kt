/*
 * Carries one prayer list returned by IPrayerListApi, with status kept as a raw integer.
 */
package com.lansavio.homepageprayerlistapi

import com.solvolio.utility.KeepForProguard

@KeepForProguard
data class PrayerListDto(
    val documentId:String,
    val title:String,
    val isToday:Boolean,
    val day:String?,
    val prayers:List<String>,
    val moreCount:Int,
    val status:Int,
)
{
    /**
     * Indexes by declaration order, so 0 gives None and 2 gives Complete; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    fun statusEnum():PrayerListStatus = PrayerListStatus.values()[status]
}
