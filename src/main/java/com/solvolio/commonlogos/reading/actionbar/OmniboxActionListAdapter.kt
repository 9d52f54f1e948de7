/*
 * Shows omnibox rows in a RecyclerView, choosing a layout from each item's type and wiring clicks
 * to the item's action or, for a drill-down chevron, to the presenter. One list backs the adapter:
 * setItems replaces it and appendItems extends it, and each notifies the RecyclerView. The
 * RecyclerView then asks for type, id and binding by position.
 */
package com.solvolio.commonlogos.reading.actionbar

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.commonlogos.R

/**
 * A list adapter used for the items that appear in the omnibox. The adapter will take a list of
 * [OmniboxListItem]s and display the appropriate icon, title, subtitle and actions tied to them.
 */
internal class OmniboxActionListAdapter(
    val presenter: OmniboxPresenter,
) : RecyclerView.Adapter<OmniboxActionListAdapter.ViewHolder>() {
    inner class ViewHolder(
        val container: View,
    ) : RecyclerView.ViewHolder(container) {
        private val titleView: TextView = container.findViewById(R.id.title)
        /**
         * Every view but the title is looked up as nullable and only used through safe calls, so
         * bind still works on a layout that lacks it.
         */
        private val subtitleView: TextView? = container.findViewById(R.id.subtitle)
        private val iconImageView: ImageView? = container.findViewById(R.id.image)
        private val drillDownGroup: Group? = container.findViewById(R.id.drill_down_group)
        private val drillDownTouchArea: View? = container.findViewById(R.id.drill_down_touch_area)

        fun bind(item: OmniboxListItem) {
            titleView.text = item.title
            if (item is OmniboxActionListItem) {
                // Visibilities are set on every bind because a holder is reused for other items of
                // the same view type, for example an icon-less item after one with an icon.
                drillDownGroup?.visibility = View.GONE
                iconImageView?.visibility = if (item.iconId != null) View.VISIBLE else View.GONE
                item.iconId?.let { iconId ->
                    iconImageView?.setImageResource(iconId)
                    if (item.isIconColored) {
                        // Only the blend mode changes here; the tint colour itself is not set by
                        // this adapter.
                        iconImageView?.imageTintMode = PorterDuff.Mode.DST_IN
                    } else {
                        iconImageView?.imageTintMode = PorterDuff.Mode.MULTIPLY
                    }
                }
                // A blank subtitle such as "  " hides the view, yet the next line still writes it,
                // since it only skips null.
                val shouldDisplaySubtitle = !item.subtitle.isNullOrBlank()
                subtitleView?.visibility = if (shouldDisplaySubtitle) View.VISIBLE else View.GONE
                item.subtitle?.let { subtitle -> subtitleView?.text = subtitle }
                // Setting the listener replaces the one from the holder's previous item, so a
                // click runs only the current item's action.
                container.setOnClickListener {
                    item.action()
                }
            } else if (item is OmniboxDrillDownActionListItem) {
                drillDownGroup?.visibility = View.VISIBLE
                iconImageView?.visibility = View.GONE
                subtitleView?.visibility = View.GONE
                titleView.setOnClickListener {
                    // Clicking on a drill down's title should execute the action, similarly to a row item
                    item.action()
                }
                drillDownTouchArea?.setOnClickListener {
                    // Clicking on the drill down chevron should drill down
                    presenter.drillDown(item)
                }
            }
        }
    }

    /**
     * Replaced wholesale rather than mutated, so positions handed to the RecyclerView always index
     * the list last notified.
     */
    private var items: List<OmniboxListItem> = emptyList()

    init {
        setHasStableIds(true)
    }

    /**
     * The id depends only on the title, so an item keeps its id across setItems when its title is
     * unchanged, whatever its action.
     */
    override fun getItemId(position: Int): Long =
        // Stable ids are derived from the item title's hash
        items[position].title.hashCode().toLong()


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder {
        // viewType always comes from getItemViewType as an ordinal, so the lookup finds it;
        // drill-down rows reuse the normal layout and show their chevron group in bind.
        val layoutId = when(OmniboxActionListItemType.typeFromInt(viewType)) {
            OmniboxActionListItemType.HEADER -> R.layout.reading_pane_omnibox_item_header
            OmniboxActionListItemType.NORMAL -> R.layout.reading_pane_omnibox_item
            OmniboxActionListItemType.DRILL_DOWN -> R.layout.reading_pane_omnibox_item
        }

        val inflater = LayoutInflater.from(parent.context)
        // Not attached here because the RecyclerView adds the view itself. The cast requires each
        // layout's root to be a ConstraintLayout.
        val view = inflater.inflate(
            layoutId,
            parent,
            false
        ) as ConstraintLayout
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int =
        items[position].type.ordinal

    override fun getItemCount() = items.size

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
    ) {
        holder.bind(items[position])
    }

    fun setItems(items: List<OmniboxListItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    fun appendItems(items: List<OmniboxListItem>) {
        // Example: with 3 existing items and 2 appended, positions 3 and 4 are reported as
        // inserted.
        val existingItemsCount = this.items.size
        this.items = this.items + items
        // Only the newly appended range is reported as inserted
        notifyItemRangeInserted(existingItemsCount, items.size)
    }
}
