/*
 * Lists the prayers screens, each with a depth level that BackStackManager uses: the lists screen
 * is 0, one list is 1, and a prayer or the error screen is 2. screenName is the enum name, and
 * getValueOf maps it back to the constant.
 */
package com.solvolio.commonlogos.prayers.view

import com.solvolio.architecture.BackStackManager

enum class PrayersScreenType : BackStackManager.IScreenType {
    PRAYER_LISTS {
        override val level: Int = 0
    },
    PRAYER_LIST {
        override val level: Int = 1
    },
    PRAYER {
        override val level: Int = 2
    },
    PRAYER_ERROR {
        override val level: Int = 2
    };

    override val screenName: String = name

    override fun getValueOf(screen: String): PrayersScreenType {
        return PrayersScreenType.valueOf(screen)
    }

    override fun getLevel(screen: BackStackManager.IScreenType) = screen.level

    /**
     * Throws IllegalArgumentException for a name that is not a constant.
     */
    fun getLevel(screen: String) = getLevel(getValueOf(screen))
}
