/*
 * Verse-of-the-day view type that uses the mobile card layout.
 */
package com.solvolio.commonlogos.homepage.view.cardview

import com.solvolio.commonlogos.R

class VerseOfTheDayMobileViewType : VerseOfTheDayViewType(R.layout.homepage_card_verse_of_the_day_mobile)
