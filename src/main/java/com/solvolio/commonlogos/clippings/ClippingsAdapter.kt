/*
 * Shows a list of clippings in a RecyclerView, working out each row's text off the main thread and
 * then applying it to the views. The adapter is its own coroutine scope. For each row, bind
 * launches a job on the IO dispatcher that resolves the resource title, friendly date and
 * shortened rich-text previews, and then starts a child on the main dispatcher to set text,
 * visibility and click handlers. Each holder keeps its latest job so recycling can cancel it, and
 * detaching from the RecyclerView cancels the adapter-wide job and every child with it. Previews
 * pass through one shared serializer: the XML is parsed, cut to a line count, truncated and
 * written back to XML.
 */
package com.solvolio.commonlogos.clippings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ResourceRichTextUtility
import com.solvolio.commonlogos.databinding.ClippingBinding
import com.solvolio.commonlogos.view.LogosRichTextView
import com.solvolio.richtext.RichTextSerializer
import com.solvolio.richtext.RichTextUtility
import com.solvolio.richtext.filters.RichTextFilter
import com.solvolio.richtext.filters.RichTextMaximumLinesFilter
import com.solvolio.richtext.filters.RichTextTruncateWordsFilter
import com.solvolio.utility.DateUtility
import com.solvolio.utility.FriendlyDateRenderer
import com.solvolio.utility.android.ContextUtility

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ClippingsAdapter(
    clippingsList: List<ClippingBase>,
    private val clippingClickListener: IClippingClickListener,
) : RecyclerView.Adapter<ClippingsAdapter.ViewHolder>(), CoroutineScope {
    /**
     * Parent of every coroutine this adapter launches, because it is part of coroutineContext.
     * Cancelling it stops all pending row work at once.
     */
    private val job = Job()

    /**
     * Filled once from the constructor list, and nothing here changes it afterwards.
     */
    private val items = ClippingCollection()

    init {
        items.addAll(clippingsList)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ClippingBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], clippingClickListener)
    }

    /**
     * Cancels the bind work started for the holder's previous position before the view is reused
     * for another item.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)

        if (holder.viewHolderJob?.isCancelled == false) {
            holder.viewHolderJob?.cancel()
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        cancelJobs()
    }

    /**
     * A cancelled Job stays cancelled, so any later launch in this adapter's scope starts already
     * cancelled.
     */
    fun cancelJobs() {
        if (!job.isCancelled) {
            job.cancel()
        }
    }

    inner class ViewHolder(val binding: ClippingBinding) : RecyclerView.ViewHolder(binding.root) {
        val resourceTitle: TextView= binding.clippingResourceTitle
        var createdDate: TextView= binding.clippingCreatedDate
        val clippingTitle: LogosRichTextView = binding.clippingTitle
        var clippingContent: LogosRichTextView = binding.clippingContent
        var divider: View = binding.contentDivider
        var noteContent: LogosRichTextView = binding.notesContent
        var tag: TextView = binding.clippingTag
        /**
         * Captured when the holder is created so the original color list can be restored when a
         * row with a valid resource follows one without.
         */
        private val resourceTitleColors = resourceTitle.textColors

        /**
         * Latest job started by bind; null until the first bind.
         */
        internal var viewHolderJob: Job? = null

        fun bind(clipping: ClippingBase, clickListener: IClippingClickListener) {
            // Runs on Dispatchers.IO under the adapter's job, so the resource lookups and
            // rich-text filtering stay off the main thread.
            viewHolderJob = launch {
                val hasValidResource = ClippingBase.isValidResource(clipping.resourceId)
                val resourceBestTitle = ClippingBase.getResourceBestTitle(clipping.resourceId)
                val friendlyDate = FriendlyDateRenderer.renderFriendlyDate(
                    DateUtility.parseIso8601(
                        clipping.createdAtDate,
                    ),
                )

                // preview contents & notes
                val resources = clippingTitle.context.resources
                val maxLines = resources.getInteger(R.integer.note_list_preview_max_lines)
                val maxCharacters = resources.getInteger(R.integer.note_list_preview_maximum_characters)
                // The title preview is limited to one line and 30 characters, while contents and
                // notes use the limits from resources.
                val numberOfLinesForTitle = 1
                val numberOfCharactersForTitle = 30

                val contentRichText = clipping.serializeRichTextTitle()
                val contentPreview = getShortContents(contentRichText, numberOfLinesForTitle, numberOfCharactersForTitle)

                val contents = clipping.serializeRichTextContent()
                val contentsPreview = getShortContents(contents, maxLines, maxCharacters)

                var notesPreview = ""
                val notesAreNotEmpty: Boolean
                // The notes preview is computed only when the notes contain run text; otherwise
                // notesPreview stays empty and the notes views are hidden below.
                clipping.serializeRichTextNotes().let {
                    notesAreNotEmpty = RichTextUtility.hasRunText(it)
                    if (notesAreNotEmpty) {
                        notesPreview = getShortContents(it, maxLines, maxCharacters)
                    }
                }

                val tagsAreEmpty = clipping.tags.isEmpty()

                // As a child of the IO coroutine, this part is cancelled along with viewHolderJob.
                // Views must be changed on the main thread.
                launch(Dispatchers.Main) {
                    binding.root.setOnClickListener {
                        clickListener.onClippingClick(clipping)
                    }

                    resourceTitle.text = resourceBestTitle

                    createdDate.text = friendlyDate

                    clippingContent.setRichText(contentsPreview)

                    // Both branches set the color, the click handling and the title visibility,
                    // because a recycled view may still carry state from a clipping of the other
                    // kind.
                    if (hasValidResource) {
                        resourceTitle.setTextColor(resourceTitleColors)
                        resourceTitle.setOnClickListener {
                            val resourceId = clipping.resourceId
                            val startPosition = clipping.startPosition
                            clickListener.onResourceReferenceClick(resourceId, startPosition)
                        }

                        clippingTitle.visibility = View.VISIBLE
                        clippingTitle.setRichText(contentPreview)
                    } else {
                        resourceTitle.setOnClickListener(null)
                        resourceTitle.isClickable = false
                        resourceTitle.setTextColor(
                            ContextUtility.obtainStyledColorAttribute(
                                binding.root.context,
                                android.R.attr.textColorPrimary,
                            ),
                        )
                        clippingTitle.visibility = View.GONE
                    }

                    if (notesAreNotEmpty) {
                        divider.visibility = View.VISIBLE
                        noteContent.visibility = View.VISIBLE
                        noteContent.setRichText(notesPreview)
                    } else {
                        divider.visibility = View.GONE
                        noteContent.visibility = View.GONE
                    }

                    if (tagsAreEmpty) {
                        tag.visibility = View.GONE
                    } else {
                        tag.visibility = View.VISIBLE
                        // Only the first tag is shown.
                        tag.text = clipping.tags[0]
                    }
                }
            }
        }

        /**
         * For example, with maxLines 3 and maxCharacters 100, the parsed text is first cut to
         * three lines, then passed to the word-truncating filter with 100, and finally written
         * back to XML for setRichText.
         */
        private fun getShortContents(
            contents: String,
            maxLines: Int,
            maxCharacters: Int,
        ): String {
            val lineFilter: RichTextFilter = RichTextMaximumLinesFilter(maxLines)
            val text = serializer.readRichTextFromXml(contents, null)

            val truncateWordsFilter = RichTextTruncateWordsFilter(maxCharacters)
            return serializer.writeRichTextToXml(truncateWordsFilter.execute(lineFilter.execute(text)))
        }
    }

    /**
     * Every launch in this scope defaults to a background IO thread and becomes a child of job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    /**
     * Keeps the clippings in their given order, together with an insertion-ordered set of their
     * ids.
     */
    private class ClippingCollection {
        private val clippings = mutableListOf<ClippingBase>()
        private val clippingIds = linkedSetOf<Long>()

        operator fun get(i: Int) = clippings[i]

        val size get() = clippings.size

        fun addAll(notes: List<ClippingBase>) {
            clippings.addAll(notes)
            clippingIds.addAll(notes.map { it.clippingId })
        }
    }

    companion object {
        /**
         * A single serializer shared by every holder for both reading and writing preview XML.
         */
        private val serializer: RichTextSerializer = ResourceRichTextUtility.getDefaultResourceSerializer()
    }
}
