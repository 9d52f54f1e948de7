/*
 * Shows the title of a palette heading row. The TextView is looked up in onFinishInflate, so
 * setTitle must come after inflation, and the presenter is built with this view and its context in
 * the constructor.
 */
package com.solvolio.notes.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.solvolio.commonlogos.R
import com.solvolio.notes.viewinterface.IHighlightStyleParentItemView
import com.solvolio.notes.viewpresenter.HighlightStyleParentItemPresenter

class HighlightStyleParentItemView : ConstraintLayout, IHighlightStyleParentItemView {

    val presenter: HighlightStyleParentItemPresenter

    private lateinit var titleView: TextView

    override fun onFinishInflate() {
        super.onFinishInflate()
        titleView = findViewById(R.id.palette_title)
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        presenter = HighlightStyleParentItemPresenter(this, context)
    }

    override fun setTitle(title: String?) {
        // A null title shows as empty text, since TextView treats null as an empty string.
        titleView.text = title
    }
}
