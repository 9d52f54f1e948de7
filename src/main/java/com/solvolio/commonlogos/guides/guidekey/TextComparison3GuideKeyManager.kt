/*
 * Returns the fixed preference name TextComparison3GuideKey from a private constant.
 */
package com.solvolio.commonlogos.guides.guidekey

class TextComparison3GuideKeyManager : GuideKeyManager {
    override val guideKeyPreferenceName
        get() = PREFERENCE_GUIDE_KEY
    companion object {
        private const val PREFERENCE_GUIDE_KEY = "TextComparison3GuideKey"
    }
}
