/*
 * Shows one child row of a facet filter: a title, an optional occurrence count formatted for the
 * device locale, and a title color taken either from a fixed blue resource or from the theme. The
 * views are looked up only once inflation finishes, so setTitle needs a finished inflation first.
 */
package com.solvolio.architecture.facetfilter.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.solvolio.architecture.facetfilter.viewinterface.IFilterChildItemView
import com.solvolio.commonlogos.R
import com.solvolio.notes.viewpresenter.FilterChildItemPresenter
import com.solvolio.utility.android.ContextUtility
import java.text.NumberFormat
import java.util.Locale

class FilterChildItemView : ConstraintLayout, IFilterChildItemView {

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defaultStyle: Int) : super(context, attrs, defaultStyle)

    val presenter = FilterChildItemPresenter(this)

    private lateinit var titleView: TextView
    private lateinit var occurrence: TextView

    /**
     * Child views exist only after XML inflation completes, so calling setTitle before this runs
     * throws because the lateinit fields are still unset.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        titleView = findViewById(R.id.filter_child_item)
        occurrence = findViewById(R.id.occurrence_count)
    }

    override fun setTitle(title: String, count: Int, blue: Boolean) {
        titleView.text = title
        // A count of -1 leaves the count blank; other values are grouped per locale, so 12345
        // shows as 12,345 under a US English default.
        occurrence.text =
            if (count != -1) NumberFormat.getIntegerInstance(Locale.getDefault()).format(count)
            else ""

        // When blue is false, the color comes from the theme's facetItemNameColor attribute, so it
        // follows the active theme.
        if (blue) {
            titleView.setTextColor(ContextCompat.getColor(context, R.color.blue_medium_dark))
        } else {
            titleView.setTextColor(
                ContextUtility.obtainStyledColorAttribute(
                    context,
                    R.attr.facetItemNameColor
                )
            )
        }
    }
}
