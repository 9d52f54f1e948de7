/*
 * A homepage card that opens a bible beside the user's preferred commentary for it in the
 * workspace editor. calculatePreferredCommentaryResource must run before action, because it stores
 * the commentary that action opens. If nothing is stored, action only navigates back. Equality,
 * hashing and toString use only the four constructor values and ignore the stored commentary.
 */
package com.solvolio.commonlogos.homepage.domain

import android.content.Context
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.homepage.domain.factory.client.PreferredResourceManager
import com.solvolio.digitallibrary.CommonResourceType
import com.solvolio.digitallibrary.IResourceInfo
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.android.ApplicationUtility

/**
 * Homepage card for the bible commentary
 */
class BibleAndCommentaryHomepageCard(
  override val title: String,
  override val subtitle: String,
  override val description: String,
  val bibleResourceId: String
) : HomepageCard {
  override val kind: HomepageCardKind = HomepageCardKind.BIBLE_AND_COMMENTARY

  /**
   * The key is built from kind and an empty string, so it does not change with title or
   * bibleResourceId.
   */
  override val key = HomepageCardKey(kind, "")

  /**
   * This is set only by calculatePreferredCommentaryResource and read only by action. Null means
   * there is no commentary to open.
   */
  private var displayedCommentary: IResourceInfo? = null

  companion object

  /**
   * Retrieves the commentary resource preferred by the user to display for this bible resource
   * @return resource info to use or null if no commentary exists for this bible
   */
  fun calculatePreferredCommentaryResource(): IResourceInfo? {
    displayedCommentary = PreferredResourceManager.getPreferredResource(
        bibleResourceId,
        CommonResourceType.BibleCommentary
    )
    return displayedCommentary
  }

  /**
   * Does nothing if the context has no navigator. Otherwise it navigates back, then opens two
   * worksheets if a commentary is stored: the bible and the commentary. The commentary gets a
   * Reference set to the bible's last saved position when one exists. The split-worksheet flag
   * follows the tablet-mode resource.
   */
  override fun action(context: Context) {
    val navigator = ScreenNavigator.get(context)
    if(navigator != null) {
      navigator.goBack()

      displayedCommentary?.let {
        val lastPosition = PreferredResourceManager.getLastPosition(bibleResourceId)
        val localizedCommentary = asParametersDictionary(it.resourceId)
        if (lastPosition != null) {
          localizedCommentary["Reference"] = lastPosition.saveToString()
        }

        CommonLogosServices
          .getWorkspaceManager()
          .showInWorkspaceEditor(
            listOf(
              asParametersDictionary(bibleResourceId),
              localizedCommentary
            ),
            true,
            splitWorksheets(),
            navigator
          )
      }
    }
  }

  /**
   * Passes only the commentary type to the manager's check; bibleResourceId is not used.
   */
  fun hasValidResource(): Boolean {
    return PreferredResourceManager.hasValidResource(CommonResourceType.BibleCommentary)
  }

  /*
   * Determine if split worksheets should be displayed based on the homepage_tablet_mode value.
   */
  private fun splitWorksheets() : Boolean {
    return ApplicationUtility.getApplicationContext().resources.getBoolean(R.bool.homepage_tablet_mode)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BibleAndCommentaryHomepageCard) return false

    if (title != other.title) return false
    if (subtitle != other.subtitle) return false
    if (description != other.description) return false
    if (bibleResourceId != other.bibleResourceId) return false

    return true
  }

  /**
   * Combines the same four fields that equals compares, so equal cards give equal hashes.
   */
  override fun hashCode(): Int {
    var result = title.hashCode()
    result = 31 * result + subtitle.hashCode()
    result = 31 * result + description.hashCode()
    result = 31 * result + bibleResourceId.hashCode()
    return result
  }

  override fun toString(): String {
    return "BibleAndCommentaryHomepageCard" +
        "(title=$title, subtitle=$subtitle, description=$description, bibleResourceId=$bibleResourceId)"
  }
}
