/*
 * Returns a fixed preference name; its stored value says TextComparison rather than the class's
 * TextCompare.
 */
package com.solvolio.commonlogos.guides.guidekey

class TextCompareGuideKeyManager : GuideKeyManager {
    override val guideKeyPreferenceName
        get() = TextCompareGuideKeyManager.PREFERENCE_GUIDE_KEY
    companion object {
        private const val PREFERENCE_GUIDE_KEY = "TextComparisonGuideKey"
    }
}
