package com.solvolio.commonlogos.visualcopy.view

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lansavio.visualcopyapi.v1.models.MediaItemDto
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.visualcopy.viewinterface.IMediaListItemClickListener
import com.solvolio.commonlogos.visualcopy.viewpresenter.MediaListPresenter

/**
 * RecylerView adapter to manage loading of list of media items.
 * New items can be added dynamically.
 */
class MediaListAdapter(
    private val clickListener: IMediaListItemClickListener,
    /* Presenter is an access point to internal model, e.g. for generating image URIs. */
    private val presenter: MediaListPresenter,
    /* Target dimensions of the media item views. */
    private var width: Int,
    private var height: Int
) : RecyclerView.Adapter<MediaListAdapter.ViewHolder>() {

    private var items: MutableList<MediaItemDto> = mutableListOf()

    inner class ViewHolder(private val containerView: ViewGroup) : RecyclerView.ViewHolder(containerView) {
        internal val imageView: ImageView = containerView.findViewById(R.id.item_image)

        fun bind(mediaItem: MediaItemDto) {
            // Items with no preview URI are shown empty and take no clicks, so nothing from a
            // previous item remains.
            val imageUriString: String = presenter.getPreviewImageUri(mediaItem, this@MediaListAdapter.width)
                ?: run {
                    Glide.with(containerView.context).clear(imageView)
                    imageView.setImageResource(0)
                    imageView.setOnClickListener(null)
                    return
                }

            // Update the holder's height, if necessary.
            if (containerView.layoutParams.width != this@MediaListAdapter.width) {
                val params = containerView.layoutParams
                params.height = this@MediaListAdapter.height
                containerView.layoutParams = params
            }

            // This clears the recycled image so a stale picture is not shown while Glide loads.
            imageView.setImageResource(0)

            // Load and display image URI in Glide
            Glide.with(containerView.context)
                .asBitmap()
                .load(imageUriString)
                .into(imageView)

            // The listener is reattached on every bind, so clicks report the currently bound item.
            imageView.setOnClickListener {
                clickListener.onMediaItemClick(mediaItem)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaListAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.visual_copy_media_collection_list_item_view, parent, false)

        val layout = view as FrameLayout
        // A new holder takes the adapter's current height. Later changes go through bind after
        // resize.
        layout.layoutParams = layout.layoutParams.apply {
            height = this@MediaListAdapter.height
        }
        return ViewHolder(layout)
    }

    override fun getItemCount(): Int {
        return items.count()
    }

    override fun onBindViewHolder(holder: MediaListAdapter.ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    fun addItems(mediaItems: List<MediaItemDto>) {
        // The items are appended, so only the new range is announced. Existing rows are not
        // rebound.
        val startingIndex = items.count()
        items.addAll(mediaItems)
        notifyItemRangeInserted(startingIndex, mediaItems.count())
    }

    fun clear() {
        items.clear()
        // The whole set is invalidated because every row was removed.
        notifyDataSetChanged()
    }

    fun resize(width: Int, height: Int) {
        // Avoid redos once screen is already sized as expected
        if (this.width == width && this.height == height) {
            return
        }

        this.width = width
        this.height = height
        // A full rebind lets each holder pick up the new size.
        notifyDataSetChanged()
    }

    fun getItems(): MutableList<MediaItemDto> {
        // This returns the live list, so changes to it change the adapter's data without notifying
        // it.
        return items
    }

    fun setItems(items: MutableList<MediaItemDto>) {
        // The list is taken as is and not copied. Callers must notify the adapter themselves.
        this.items = items
    }
}
