/*
 * Lists the homepage section kinds, and each kind decides through canShow whether it may be
 * displayed.
 */
package com.solvolio.commonlogos.homepage.domain

import com.lansavio.account.OurAccountManager

enum class HomepageSectionKind {
    DASHBOARD {
        // Shown only while the account is authenticated.
        override fun canShow() = OurAccountManager.getInstance().isAuthenticated
    },
    EXPLORE {
        override fun canShow() = true
    },
    FEATURED {
        override fun canShow() = true
    };

    abstract fun canShow(): Boolean
}
