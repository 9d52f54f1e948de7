/*
 * Passes the mobile Christian history card layout to ChristianHistoryViewType as its constructor
 * argument.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import com.solvolio.commonlogos.R

class ChristianHistoryMobileViewType :
    ChristianHistoryViewType(R.layout.homepage_card_christian_history_mobile)
