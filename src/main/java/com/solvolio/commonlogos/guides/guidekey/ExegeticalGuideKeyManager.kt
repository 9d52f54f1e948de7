/*
 * Returns the fixed preference name for exegetical guides, read from a private constant.
 */
package com.solvolio.commonlogos.guides.guidekey

class ExegeticalGuideKeyManager : GuideKeyManager {
    override val guideKeyPreferenceName
        get() = PREFERENCE_GUIDE_KEY
    companion object {
        private const val PREFERENCE_GUIDE_KEY = "ExegeticalGuideKey"
    }
}
