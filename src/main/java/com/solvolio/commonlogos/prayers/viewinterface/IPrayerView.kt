/*
 * View contract for a single prayer shown with its schedule, plus progress and error display.
 */
package com.solvolio.commonlogos.prayers.viewinterface

import com.solvolio.commonlogos.prayers.model.Prayer
import com.solvolio.commonlogos.prayers.model.Schedule

interface IPrayerView :IErrorDisplayer{
    val worksheetSectionId : String
    fun loadPrayer(prayer : Prayer, schedule : Schedule)
    fun progressBarVisible(visible : Boolean)
}
