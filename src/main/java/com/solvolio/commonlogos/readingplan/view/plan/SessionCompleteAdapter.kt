/*
 * Lists media items for a completed reading session, each paired with the reading it belongs to,
 * showing a preview image, the reading title and a share action. items and readings are parallel
 * lists. addItems appends a batch of media items and adds the same ReadingInfo once per item, so
 * index i in both lists refers to the same row. Preview URIs come from the presenter at the
 * adapter's width, and share taps go to the click listener.
 */
package com.solvolio.commonlogos.readingplan.view.plan

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lansavio.visualcopyapi.v1.models.MediaItemDto
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.ReadingPlanMediaItemBinding
import com.solvolio.commonlogos.readingplan.presenter.SessionCompletePresenter
import com.solvolio.commonlogos.readingplan.viewinterface.IVerseOfTheDayShareClickListener
import com.solvolio.documents.contracts.readingplan.ReadingInfo

class SessionCompleteAdapter(
    private val clickListener: IVerseOfTheDayShareClickListener,
    private val presenter: SessionCompletePresenter,
    private var width: Int) :
    RecyclerView.Adapter<SessionCompleteAdapter.ViewHolder>() {

    var items: MutableList<MediaItemDto> = mutableListOf()
    var readings: MutableList<ReadingInfo> = mutableListOf()

    inner class ViewHolder(private val binding: ReadingPlanMediaItemBinding)
        : RecyclerView.ViewHolder(binding.root) {
        private val votdImageView: ImageView = binding.votdImage
        private val textRangeView: TextView = binding.votdRangeText
        private val shareTextView: TextView = binding.votdShareText

        fun bind(mediaItem: MediaItemDto, reading: ReadingInfo) {
            // When no preview URI exists for this width, Glide is given no model and shows the
            // placeholder, while the text and share listener are still bound for this item.
            val imageUri = presenter.getPreviewImageUri(mediaItem, width)
            // Clearing the view first stops a recycled row from showing the previous item's bitmap
            // before Glide applies the placeholder or the new image.
            votdImageView.setImageResource(0)
            Glide
                .with(binding.root.context)
                .asBitmap()
                .load(imageUri)
                .placeholder(R.drawable.visual_copy_img_placeholder_16_9)
                .into(votdImageView)
            textRangeView.text = reading.title
            shareTextView.setOnClickListener {
                clickListener.onVerseOfTheDayShareClick(mediaItem, reading)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding =
            ReadingPlanMediaItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )

        return ViewHolder(binding)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This needs readings to be at least as long as items. Within this class, the two lists
        // grow together only through addItems.
        holder.bind(items[position], readings[position])
    }

    fun addItems(mediaItems: List<MediaItemDto>, reading: ReadingInfo) {
        // The old size is where the batch starts. With 3 existing items and a batch of 2, rows 3
        // and 4 are reported as inserted.
        val itemPos = items.size
        items.addAll(mediaItems)
        for (i in mediaItems.indices) {
            readings.add(reading)
        }
        // Notifying only the new range leaves rows that are already bound untouched.
        notifyItemRangeInserted(itemPos, mediaItems.size)
    }
}
