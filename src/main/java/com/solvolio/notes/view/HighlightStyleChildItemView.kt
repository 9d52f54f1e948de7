/*
 * Renders one highlight style as a list row through setMarkup, choosing between two layouts: a
 * style with a built-in icon shows that icon beside its plain title, while any other style shows
 * its title through a LogosMarkupView with the style's own markup. The child views are found in
 * onFinishInflate, so setMarkup works only after inflation has finished. The two private helpers
 * flip visibility so only one layout shows at a time.
 */
package com.solvolio.notes.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.view.LogosMarkupView
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupInternalStyle
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupNamedStyle
import com.solvolio.notes.model.NoteHighlightIcon
import com.solvolio.notes.model.NoteIcon
import com.solvolio.notes.viewinterface.IHighlightStyleChildItemView
import com.solvolio.notes.viewpresenter.HighlightStyleChildItemPresenter

class HighlightStyleChildItemView : ConstraintLayout, IHighlightStyleChildItemView {
    val presenter: HighlightStyleChildItemPresenter

    private lateinit var markupIcon: ImageView
    private lateinit var titleView: TextView
    private lateinit var customMarkupView: LogosMarkupView
    private lateinit var checkMark: ImageView

    override fun onFinishInflate() {
        super.onFinishInflate()
        markupIcon = findViewById(R.id.markup_icon)
        titleView = findViewById(R.id.style_name)
        customMarkupView = findViewById(R.id.custom_markup_view)
        checkMark = findViewById(R.id.style_checkmark)
        // The checkmark tint is set once here with MULTIPLY, so it stays the same whatever style
        // the row later shows.
        checkMark.setColorFilter(ContextCompat.getColor(context, R.color.notes_checkmark_color), PorterDuff.Mode.MULTIPLY)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        presenter = HighlightStyleChildItemPresenter(this)
    }

    /**
     * colorResource is a color resource id. It picks the icon's tint and, for internal styles, is
     * also painted behind the icon.
     */
    override fun setMarkup(item: VisualMarkupNamedStyle, colorResource: Int) {
        val iconResource: Int = NoteHighlightIcon.getHighlightResource(item, true)
        val title = item.getPlainTitle(context)

        // -1 means no built-in icon exists, so the style is user generated
        if (iconResource != -1) {
            setViewsForSystemStyle()
            titleView.text = title
            markupIcon.setImageResource(iconResource)
            // Internal highlight styles get a black icon unless their color calls for a light
            // foreground. Every other case clears the filter, so no tint from an earlier call
            // stays on the row.
            if (VisualMarkupInternalStyle.isInternalHighlightStyle(item) && !NoteIcon.useLightForegroundColor(colorResource))
                markupIcon.setColorFilter(Color.BLACK)
            else
                markupIcon.clearColorFilter()

            // Only internal styles draw their color behind the icon. Others get a transparent
            // background, overwriting any color set by an earlier call.
            if (VisualMarkupInternalStyle.isInternalHighlightStyle(item))
                markupIcon.setBackgroundColor(ContextCompat.getColor(context, colorResource))
            else
                markupIcon.setBackgroundColor(Color.TRANSPARENT)
        } else {
            setViewsForUserGeneratedStyle()
            // titleView is hidden here and not updated, so it still holds whatever title an
            // earlier call gave it.
            customMarkupView.setText(title, item.getResourceMarkup())
        }
    }

    private fun setViewsForUserGeneratedStyle() {
        markupIcon.visibility = GONE
        titleView.visibility = GONE
        customMarkupView.visibility = VISIBLE
    }

    private fun setViewsForSystemStyle() {
        markupIcon.visibility = VISIBLE
        titleView.visibility = VISIBLE
        customMarkupView.visibility = GONE
    }
}
