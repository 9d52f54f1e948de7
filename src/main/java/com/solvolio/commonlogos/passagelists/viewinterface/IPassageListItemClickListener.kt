/*
 * Callbacks for passage list items; implementers must supply isCompact and onPassageClicked, while
 * select mode defaults to off and other events are ignored.
 */
package com.solvolio.commonlogos.passagelists.viewinterface

import com.solvolio.commonlogos.passagelists.model.PassageData

interface IPassageListItemClickListener {
    fun isCompact(): Boolean
    fun isInSelect(): Boolean = false
    fun onPassageClicked(passageData: PassageData)
    fun onPassageLongClicked(passageData: PassageData) {}
    fun onCheckboxClicked(passageData: PassageData, numSelected: Int) {}
}
