/*
 * A homepage card that navigates back and then opens one bible resource in the workspace editor.
 * Equality, hashing and toString depend only on title, subtitle, description and bibleResourceId.
 */
package com.solvolio.commonlogos.homepage.domain

import android.content.Context
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.navigation.ScreenNavigator

/**
 * Homepage card for a bible
 */
class BibleHomepageCard(
        override val title: String,
        override val subtitle: String,
        override val description: String,
        val bibleResourceId: String
) : HomepageCard {
  override val kind: HomepageCardKind = HomepageCardKind.BIBLE

  /**
   * The key is built from kind and an empty string, so it does not change with the bible shown.
   */
  override val key = HomepageCardKey(kind, "")

  companion object {}

  /**
   * Does nothing when the context has no navigator. Otherwise it opens a single worksheet for the
   * bible with both flags false, while the commentary and study-bible cards pass true and the
   * tablet-mode flag.
   */
  override fun action(context: Context) {
    val navigator = ScreenNavigator.get(context)
    if(navigator != null) {
      navigator.goBack()

      CommonLogosServices.getWorkspaceManager().showInWorkspaceEditor(
        listOf(asParametersDictionary(bibleResourceId)),
        false,
        false,
        navigator
      )
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BibleHomepageCard) return false

    if (title != other.title) return false
    if (subtitle != other.subtitle) return false
    if (description != other.description) return false
    if (bibleResourceId != other.bibleResourceId) return false

    return true
  }

  /**
   * Mixes the four fields that equals compares, so cards that are equal give the same hash.
   */
  override fun hashCode(): Int {
    var result = title.hashCode()
    result = 31 * result + subtitle.hashCode()
    result = 31 * result + description.hashCode()
    result = 31 * result + bibleResourceId.hashCode()
    return result
  }

  override fun toString(): String {
    return "BibleHomepageCard" +
        "(title=$title, subtitle=$subtitle, description=$description, bibleResourceId=$bibleResourceId)"
  }
}
