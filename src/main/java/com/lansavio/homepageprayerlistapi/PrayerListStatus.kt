/*
 * Prayer list states whose declaration order fixes the integer codes that statusEnum decodes.
 */
package com.lansavio.homepageprayerlistapi

import com.solvolio.utility.KeepForProguard

@KeepForProguard
enum class PrayerListStatus
{
    None,
    Remaining,
    Complete
}
