/*
 * Declares one callback that takes a position ratio and a flag saying whether start and end are
 * both visible.
 */
package com.solvolio.commonlogos.resourcedisplay

interface ResourcePanelDisplayInlineListener {
    fun inlinePositionChanged(positionRatio: Double, isStartAndEndVisible: Boolean)
}
