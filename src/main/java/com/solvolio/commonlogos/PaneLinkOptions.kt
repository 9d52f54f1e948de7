/*
 * Two pane-linking modes. Only "Resource" and "ReadingPlan" types are linkable and only "Resource"
 * can be followed; null is neither.
 */
package com.solvolio.commonlogos

enum class PaneLinkOptions {
    DO_NOT_LINK,
    LINK_ON_NAVIGATED;

    companion object {
        private val LINKABLE_IN_LOGOS9 = setOf("Resource", "ReadingPlan")

        fun isLinkable(type: String?): Boolean {
            return LINKABLE_IN_LOGOS9.contains(type)
        }

        fun canFollow(type: String?): Boolean {
            return "Resource" == type
        }
    }
}
