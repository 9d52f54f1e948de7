/*
 * Builds the visual markup for one note. This is an optional inline indicator inserted before the
 * note's text range, plus a secondary effect chosen by the note's markup kind. addTextRangeMarkup
 * adds both to the target. createNoteIndicatorMarkup builds the indicator as a link to the note
 * followed by an image. createIndicatorUri encodes the note's indicator kind and color into that
 * image's URI.
 */
package com.solvolio.digitallibrary.visualmarkup.notes

import android.net.Uri
import android.util.Log

import androidx.core.graphics.ColorUtils

import com.google.common.collect.Lists
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.notes.NoteEmbeddedResourceDisplayUri
import com.solvolio.commonlogos.resourcedisplay.IHighlightingManager
import com.solvolio.digitallibrary.visualmarkup.BorderResourceMarkup
import com.solvolio.digitallibrary.visualmarkup.LineOptions
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkup
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTarget
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkupTextRange
import com.solvolio.digitallibrary.visualmarkup.TextEffect
import com.solvolio.digitallibrary.visualmarkup.TextEffectResourceMarkup
import com.solvolio.digitallibrary.visualmarkup.TextInsertResourceMarkup
import com.solvolio.digitallibrary.visualmarkup.TextInsertResourceMarkupPlacement
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupPalette
import com.solvolio.documents.contracts.notes.NoteIndicatorKind
import com.solvolio.documents.contracts.notes.NoteInfo
import com.solvolio.documents.contracts.notes.NoteMarkupKind
import com.solvolio.richtext.RichTextElement
import com.solvolio.richtext.RichTextEndElement
import com.solvolio.richtext.RichTextUriLink
import com.solvolio.richtext.RichTextUriMedia
import com.solvolio.utility.android.ApplicationUtility

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class NotesVisualFilterUtility {

    companion object {

        /**
         * Adds up to two markup ranges over info.textRange. The first is the indicator, unless the
         * kind is Hidden. The second is at most one range for the markup kind; None and
         * unrecognized kinds add none.
         */
        @JvmStatic
        fun addTextRangeMarkup(target: ResourceMarkupTarget, info: NoteInfo) {
            // primary markup
            if (info.indicatorKind != NoteIndicatorKind.Hidden) {
                val indicatorMarkup = NotesVisualFilterUtility.createNoteIndicatorMarkup(info)
                target.addMarkupRange(ResourceMarkupTextRange(info.textRange, indicatorMarkup))
            }

            // secondary markup
            when (info.markupKind) {
                NoteMarkupKind.None -> {
                    // nothing to do
                }
                NoteMarkupKind.Highlight -> {
                    // Replaces the alpha of the note color with 80 of 255, about 31% opaque,
                    // whatever alpha it had before. For example, 0xFFFF0000 becomes 0x50FF0000.
                    val textBackgroundColor = ColorUtils.setAlphaComponent(info.color, 80)
                    val backgroundMarkup =
                            TextEffectResourceMarkup(textBackgroundColor, 0.0f, TextEffect.Highlight)
                    target.addMarkupRange(ResourceMarkupTextRange(info.textRange, backgroundMarkup))
                }
                NoteMarkupKind.Glow -> {
                    // Unlike Highlight, the glow uses the note color with its alpha unchanged.
                    val glowMarkup =
                            TextEffectResourceMarkup(info.color, 0.0f, TextEffect.Glow)
                    target.addMarkupRange(ResourceMarkupTextRange(info.textRange, glowMarkup))
                }
                NoteMarkupKind.Underline -> {
                    val markup =
                            BorderResourceMarkup(info.color, 1.0f, LineOptions.Underline.value, 1)
                    target.addMarkupRange(ResourceMarkupTextRange(info.textRange, markup))
                }
                NoteMarkupKind.DoubleUnderline -> {
                    // Same as Underline except for the last argument, which is 2 instead of 1.
                    val markup =
                            BorderResourceMarkup(info.color, 1.0f, LineOptions.Underline.value, 2)
                    target.addMarkupRange(ResourceMarkupTextRange(info.textRange, markup))
                }
                NoteMarkupKind.Custom -> {
                    var resourceMarkup: ResourceMarkup? = null
                    // A Custom note names a highlighting style by path. If the path is null or no
                    // style is found for it, the palette's fallback style is used, so a Custom
                    // note always gets a markup range.
                    val markupStylePath = info.markupStylePath
                    if (markupStylePath != null) {
                        val highlightingManager: IHighlightingManager =
                                LogosServices.getHighlightingManager(
                                        ApplicationUtility.getApplicationContext())
                        val highlightStyle =
                                highlightingManager.getStyleByStylePath(markupStylePath)
                        if (highlightStyle != null) {
                            resourceMarkup = highlightStyle.resourceMarkup
                        }
                    }
                    if (resourceMarkup == null) {
                        resourceMarkup = VisualMarkupPalette.getFallbackStyle().resourceMarkup
                    }
                    target.addMarkupRange(ResourceMarkupTextRange(info.textRange, resourceMarkup))
                }
                else -> {
                    // An unrecognized kind is only logged at debug level, and any indicator
                    // already added stays in place.
                    Log.d("NotesVisualFilterUtil", "Unknown markup kind: " + info.markupKind)
                }
            }
        }

        /**
         * Produces link, media and end elements in that order, inserted before the note range. The
         * link points at the note's embedded display URI, and the media element carries the
         * indicator image URI.
         */
        @JvmStatic
        fun createNoteIndicatorMarkup(
                info: NoteInfo): TextInsertResourceMarkup {
            val linkElement = RichTextUriLink()
            val uri = NoteEmbeddedResourceDisplayUri(info.noteId).toUri()
            linkElement.setUri(uri)
            linkElement.isLink = true
            val indicatorUri = createIndicatorUri(info)
            val mediaElement = RichTextUriMedia()
            mediaElement.setUri(indicatorUri)
            val elements = Lists.newArrayList<RichTextElement>(
                    linkElement, mediaElement, RichTextEndElement.instance)

            return TextInsertResourceMarkup(
                    elements, TextInsertResourceMarkupPlacement.Before)
        }

        @JvmStatic
        fun createIndicatorUri(noteInfo: NoteInfo): Uri? {
            try {
                // The kind is written using the enum's toString text.
                val encodedKind = URLEncoder.encode(noteInfo.indicatorKind.toString(), "UTF-8")
                // %x prints the whole 32-bit ARGB int, including alpha, without padding. A
                // negative int prints in two's-complement hex. For example, 0xFFFF0000 gives
                // "#ffff0000" and 0x0000FF00 gives "#ff00". URLEncoder then escapes '#' as %23.
                val encodeColor = URLEncoder.encode(String.format("#%x", noteInfo.color), "UTF-8")
                val path = String.format("logos-image://note/?kind=%s&color=%s", encodedKind, encodeColor)
                return Uri.parse(path)
            } catch (e: UnsupportedEncodingException) {
                Log.e("NotesVisualFilterUtil",
                        "Failed to encode node indicator URI parameters with exception: " + e.message)
            }
            return null
        }
    }
}
