/*
 * Converts serialized rich text into an Android spannable string for display. The serializer reads
 * the XML into a flat element list, and parse walks that list once. Styled runs become spans,
 * paragraph markers become line breaks and media become a placeholder image, while text after a
 * popup link is dropped until the next end element. Element types not handled here add nothing to
 * the output.
 */
package com.solvolio.richtext

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ImageSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.text.style.UnderlineSpan
import androidx.core.content.ContextCompat
import com.solvolio.commonlogos.ResourceRichTextUtility
import com.solvolio.digitallibrary.RichTextResourcePopupLink
import com.solvolio.sharedresourcedisplay.R
import com.solvolio.utility.android.ApplicationUtility

object RichTextToSpannableString {
    /**
     * Built once, when the object is first used, and shared by every call.
     */
    val serializer: RichTextSerializer = ResourceRichTextUtility.getDefaultResourceSerializer()

    fun spannableStringFromRichText(richTextString: String): CharSequence {
        // Passes null as the second argument; the resulting element list goes straight to parse.
        val richTextElements = serializer.readRichTextFromXml(richTextString, null)

        return TextUtils.concat(parse(richTextElements))
    }

    fun parse(richTextElementList: List<RichTextElement>): SpannableStringBuilder {
        val resultAsSpannableString = SpannableStringBuilder()

        // A popup link sets this and an end element clears it; while it is true, runs are dropped,
        // but paragraphs and media still pass.
        var excludeScriptureAddendum = false

        for (element in richTextElementList) {
            val isResourcePopupLink = element is RichTextResourcePopupLink
            if (!isResourcePopupLink) {
                if (element is RichTextRun) {
                    if (!excludeScriptureAddendum) {
                        // Missing text and flags count as empty and off, so a run with no
                        // attributes still yields plain text with a normal style span.
                        val text = element.text ?: ""
                        val isBold = element.fontBold ?: false
                        val isItalic = element.fontItalic ?: false
                        val hasUnderline = element.hasUnderline ?: false
                        // Variants are matched by name, ignoring case, so any name containing
                        // Superscript or Subscript counts.
                        val isSuperscriptVariant = element.fontVariant?.name?.contains("Superscript", true) ?: false
                        val isSubscriptVariant = element.fontVariant?.name?.contains("Subscript", true) ?: false

                        val spannableString = SpannableString(text)

                        // Superscript wins if a name matches both; either way the text is also
                        // shrunk to three quarters of its size.
                        if (isSuperscriptVariant) {
                            spannableString.setSpan(SuperscriptSpan(), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            spannableString.setSpan(RelativeSizeSpan(0.75f), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        else if (isSubscriptVariant) {
                            spannableString.setSpan(SubscriptSpan(), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            spannableString.setSpan(RelativeSizeSpan(0.75f), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }

                        when {
                            // Exactly one style span is set per run, so a plain run gets an
                            // explicit normal style.
                            isBold && isItalic -> spannableString.setSpan(StyleSpan(Typeface.BOLD_ITALIC), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            isBold -> spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            isItalic -> spannableString.setSpan(StyleSpan(Typeface.ITALIC), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            else -> spannableString.setSpan(StyleSpan(Typeface.NORMAL), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }

                        if (hasUnderline) {
                            spannableString.setSpan(UnderlineSpan(), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }

                        resultAsSpannableString.append(spannableString)
                    }
                }
                else if (element is RichTextParagraph) {
                    // Prevents a leading break and doubled breaks: two paragraph markers in a row
                    // after some text give a single newline.
                    if (!resultAsSpannableString.isBlank() && !resultAsSpannableString.endsWith("\n")) {
                        resultAsSpannableString.append("\n")
                    }
                }
                else if (element is RichTextUriMedia) {
                    // The image is carried by a single space, so it takes up one character in the
                    // text.
                    val space = SpannableString(" ")
                    val drawable = ContextCompat.getDrawable(ApplicationUtility.getApplicationContext(), R.drawable.image_placeholder)!!
                    // Bounds are set to the drawable's own size because an image span measures its
                    // line from these bounds.
                    drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
                    val span = ImageSpan(drawable, ImageSpan.ALIGN_BASELINE)
                    space.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    resultAsSpannableString.append(space)
                }
                else if (element is RichTextEndElement) {
                    excludeScriptureAddendum = false
                }
            }
            else {
                // runs following a resource popup link are skipped until the next end element
                excludeScriptureAddendum = true
            }
        }

        return resultAsSpannableString
    }
}
