package com.solvolio.digitallibrary.visualmarkup

import android.content.res.Resources
import android.util.TypedValue
import com.solvolio.richtext.RichTextElement
import com.solvolio.richtext.RichTextEndElement
import com.solvolio.richtext.RichTextFrameThickness
import com.solvolio.richtext.RichTextParagraph
import com.solvolio.sharedresourcedisplay.R
import com.solvolio.utility.android.ApplicationUtility

/**
 * A resource markup that applies padding at the beginning or the end of a resource as the name implies.
 * This markup is used to show additional space around the rest of the resource content.
 *
 * @param isStart Whether the padding goes at the start or end of the resource.
 */
internal class PaddingMarkup(isStart: Boolean) : ResourceMarkup() {

    init {
        val paddingRunElements = ArrayList<RichTextElement>()
        val paddingParagraph = RichTextParagraph().apply {
            // Apply normal padding to the start of the resource.
            // Apply extra padding to the end of the resource.
            margin = if (isStart)
                // Only the second and fourth fields differ between start and end, 10 against 20,
                // so the end padding is twice the start padding.
                RichTextFrameThickness(0.0, 10.0, 0.0, 10.0)
            else
                RichTextFrameThickness(0.0, 20.0, 0.0, 20.0)

            // Convert the R.attr.pageBackgroundColor to a color that can be applied to the rich
            // text paragraph background.
            val theme: Resources.Theme = ApplicationUtility.getApplicationContext().theme
            val typedValue = TypedValue()
            // Passing true resolves references, so typedValue.data holds the final color value
            // rather than a resource reference.
            theme.resolveAttribute(R.attr.pageBackgroundColor, typedValue, true)
            backgroundColor = typedValue.data
        }

        // Add the padding paragraph to the resource.
        paddingRunElements.add(paddingParagraph)

        // End the paragraph
        paddingRunElements.add(RichTextEndElement())

        // The placement follows isStart, so a start padding is inserted before the resource text
        // and an end padding after it.
        m_nativeMarkup = NativeResourceMarkupUtility.createTextInsertMarkup(
            paddingRunElements,
            if (isStart) TextInsertResourceMarkupPlacement.Before else TextInsertResourceMarkupPlacement.After,
            TextInsertResourceMarkupStyle.Normal,
            TextInsertResourceMarkupFormatInheritance.ResourceDefault
        )
    }
}
