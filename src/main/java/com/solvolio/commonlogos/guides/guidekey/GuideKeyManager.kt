/*
 * Each guide kind implements this to expose one preference name string.
 */
package com.solvolio.commonlogos.guides.guidekey

interface GuideKeyManager {
    val guideKeyPreferenceName: String
}
