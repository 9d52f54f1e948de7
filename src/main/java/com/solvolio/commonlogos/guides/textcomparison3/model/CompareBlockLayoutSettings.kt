/*
 * Fixed, read-only settings for laying out comparison blocks: font and gap sizes, three text
 * colors and three display flags.
 */
package com.solvolio.commonlogos.guides.textcomparison3.model

import android.graphics.Color

class CompareBlockLayoutSettings {
    val fontSize = 12.0
    val gapSize = 40.0 / 3.0

    val baseTextColor = Color.parseColor("#AAAAAA")
    val missingTextMarkerColor = Color.parseColor("#CC3333")
    val comparisonTextColor = Color.parseColor("#005D9B")

    val showDifferences = true
    val showBase = false
    val showRichTextTips = false
}
