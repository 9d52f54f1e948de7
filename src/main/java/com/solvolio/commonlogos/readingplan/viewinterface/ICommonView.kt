/*
 * Common view contract for toggling a loading indicator and showing an error message.
 */
package com.solvolio.commonlogos.readingplan.viewinterface

interface ICommonView {
    fun progressBarVisible(visible:Boolean)

    fun showError(msg:String)
}
