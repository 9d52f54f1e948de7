/*
 * Homepage card built from a verse-of-the-day DTO, titled with the reference text and pinned so it
 * cannot be removed. Tapping it parses the DTO's reference URI and routes the reading feature to
 * that passage. Sharing first loads the DTO's first image through Glide on the main thread. Once
 * the bitmap arrives, it builds an image share intent with text naming the verse, a Refly link and
 * the product's handle, and opens a chooser.
 */
package com.solvolio.commonlogos.homepage.domain

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosUriUtility
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ReflyUrlUtility
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.votd.VerseOfTheDayDto
import com.solvolio.datatypes.DataTypeUtility
import com.solvolio.datatypes.IBibleReference
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.DateUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.MediaUtility

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

data class VerseOfTheDayHomepageCard(
    val verseOfTheDayDto: VerseOfTheDayDto
) :
    CoroutineScopeBase(), HomepageCard {
    override val title: String = verseOfTheDayDto.reference.text
    override val subtitle = getString(R.string.verse_of_the_day)
    override val description = ""
    /**
     * Null when the DTO lists no files.
     */
    val imageUrl = verseOfTheDayDto.files.firstOrNull()?.uri
    override val canRemoveCard: Boolean = false
    override val kind = HomepageCardKind.VERSE_OF_THE_DAY
    /**
     * The id is empty, so every verse-of-the-day card gets the same key.
     */
    override val key = HomepageCardKey(kind, "")

    override fun getActions(context: Context): List<HomepageAction> {
        return mutableListOf(
            HomepageAction(getString(R.string.share)) { share(context) }
        )
    }

    override fun action(context: Context) {
        // If the reference URI cannot be parsed, the action returns at once and stays on the
        // current screen.
        val reference =
            DataTypeUtility.tryLoadReferenceFromUri(verseOfTheDayDto.reference.value) ?: return
        val uri = LogosUriUtility.createLogosRefUri(reference)
        ScreenNavigator.get(context)?.goBack()
        CommonLogosServices.getWorkspaceManager().route(ReadingFeatureArguments(uri))
    }

    private fun share(context: Context) {
        // The share sheet opens only after Glide hands over the bitmap; onLoadFailed is not
        // overridden, so a failed load shares nothing.
        getShareBitmapImage(context) { bitmap ->
            launch(defaultErrorHandler) {
                val shareIntent = MediaUtility.createImageShareIntent(bitmap, getShareFileName())
                shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText())
                (context as Activity).startActivity(
                    Intent.createChooser(
                        shareIntent,
                        getString(R.string.share)
                    )
                )
            }
        }
    }

    private fun getShareText(): String {
        // Assumes the reference parses to an IBibleReference; a null or other type makes the cast
        // throw.
        val reference = DataTypeUtility.tryLoadReferenceFromUri(verseOfTheDayDto.reference.value) as IBibleReference
        // The arguments fill the format string's placeholders in order: the plain-text reference,
        // then the Refly URL, then the sharing handle.
        return ApplicationUtility.getApplicationContext().getString(
            R.string.verse_of_the_day_share_text,
            reference.renderCurrentLocalePlainText(),
            ReflyUrlUtility.getReflyUrl(reference),
            CommonLogosServices.getProductConfiguration().twitterSharingHandle
        )
    }

    private fun getShareBitmapImage(
        context: Context,
        onReady: (bitmap: Bitmap) -> Unit
    ) {
        // Glide expects into() on the main thread, so the load is started on Dispatchers.Main.
        launch(Dispatchers.Main) {
            Glide.with(context).asBitmap().load(imageUrl)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap, transition: Transition<in Bitmap>?
                    ) {
                        onReady(resource)
                    }

                    // The bitmap is not kept after onReady, so nothing needs releasing here.
                    override fun onLoadCleared(placeholder: Drawable?) {

                    }
                })
        }
    }

    /**
     * Shares made on the same day get the same file name, since only today's day string varies.
     */
    private fun getShareFileName() = "VerseOfTheDay ${DateUtility.toDayString(DateUtility.getToday())}"

    companion object
}
