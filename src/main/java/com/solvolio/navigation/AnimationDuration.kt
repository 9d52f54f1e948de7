/*
 * Fixed Long delays used when a worksheet is added or removed.
 */
package com.solvolio.navigation

object AnimationDuration {
    fun newWorksheetDelay(): Long = 766L

    fun removeWorksheetDelay(): Long = 625L
}
