/*
 * Returns a fixed preference name whose value, WordStudyGuideKey, differs from the class name.
 */
package com.solvolio.commonlogos.guides.guidekey

class WordGuideKeyManager : GuideKeyManager {
    override val guideKeyPreferenceName
        get() = PREFERENCE_GUIDE_KEY
    companion object {
        private const val PREFERENCE_GUIDE_KEY = "WordStudyGuideKey"
    }
}
