/*
 * Returns a fixed preference name; the companion also keeps a mutable, process-wide default topic
 * reference.
 */
package com.solvolio.commonlogos.guides.guidekey

class TopicGuideKeyManager : GuideKeyManager {
    override val guideKeyPreferenceName
        get() = PREFERENCE_GUIDE_KEY
    companion object {
        var DEFAULT_TOPIC_REFERENCE = "bk.%love"
        private const val PREFERENCE_GUIDE_KEY = "TopicGuideKey"
    }
}
