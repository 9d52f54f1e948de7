/*
 * Shows note anchors as rows: each row gets a title resolved from the anchor's text range through
 * the library catalog, or else from its reference through the data type manager. For a text range
 * whose resource is found, an IO coroutine opens the resource, reads the range's rich text and
 * posts a shortened preview on the main thread. All coroutines are children of one adapter-wide
 * Job, which detaching or cancelJobs cancels, while each row's own job is cancelled when the row
 * is recycled. Clicks go to the IAnchorClickListener and are gated by a loading flag that a remove
 * click sets and that removeItem and addItems reset. Titles are stored per anchor, so
 * getAnchorTitles can join them in list order.
 */
package com.solvolio.notes.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lansavio.notesapi.v1.models.NoteAnchorDto
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ResourceRichTextUtility
import com.solvolio.commonlogos.databinding.NoteAnchorItemBinding
import com.solvolio.commonlogos.view.LogosRichTextView
import com.solvolio.datatypes.IBibleReference
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.digitallibrary.ResourceTextRange
import com.solvolio.notes.viewinterface.IAnchorClickListener
import com.solvolio.richtext.RichTextSerializer
import com.solvolio.richtext.RichTextUtility
import com.solvolio.richtext.filters.RichTextMaximumLinesFilter
import com.solvolio.richtext.filters.RichTextTruncateWordsFilter
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ContextUtility

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * [NoteAnchorsAdapter] allows showing [NoteAnchorDto] items in a [RecyclerView].
 * By providing it a reference to [IAnchorClickListener] to retain the object from outside
 * where we can allow clicking its items.
 */
internal class NoteAnchorsAdapter(
    anchorsList: List<NoteAnchorDto>,
    private val clickListener: IAnchorClickListener,
) : RecyclerView.Adapter<NoteAnchorsAdapter.ViewHolder>(), CoroutineScope {

    /**
     * Set by a remove click and cleared only at the end of removeItem or addItems; while it is
     * true, title and remove clicks on every row are ignored.
     */
    private var loading = false
    private var items: MutableList<NoteAnchorDto> = ArrayList()
    /**
     * Filled during bind, so an anchor whose row has never been bound has no entry and is skipped
     * by getAnchorTitles.
     */
    private var itemTitles: MutableMap<NoteAnchorDto, String> = HashMap()
    /**
     * Parent of every coroutine launched through this scope; once cancelled, any later launch in
     * this scope starts already cancelled, so no further previews load.
     */
    private val job: CompletableJob = Job()

    init {
        items.addAll(anchorsList)
    }

    /**
     * Shared by all adapter instances; getShortContents uses it to parse the preview XML and write
     * it back.
     */
    companion object {
        // used to display shortened versions of the note contents
        val serializer: RichTextSerializer = ResourceRichTextUtility.getDefaultResourceSerializer()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = NoteAnchorItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], clickListener)
    }

    /**
     * Holders are reused for other anchors, so a preview still loading for the old anchor is
     * cancelled and the preview view is hidden before the row shows new data.
     */
    override fun onViewRecycled(holder: NoteAnchorsAdapter.ViewHolder) {
        super.onViewRecycled(holder)
        holder.anchorPreview.visibility = View.GONE
        if (holder.viewHolderJob != null && !holder.viewHolderJob!!.isCancelled) {
            holder.viewHolderJob!!.cancel()
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        if (!job.isCancelled) {
            // cancel all coroutines once detached from the RecyclerView
            job.cancel()
        }
    }

    /**
     * IO is the default dispatcher, so the launch in showTextRangeAnchor does its resource reading
     * off the main thread; view updates switch to Main explicitly.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    override fun getItemCount() = items.size

    inner class ViewHolder(binding: NoteAnchorItemBinding) : RecyclerView.ViewHolder(binding.root) {

        private val containerView: ViewGroup = binding.root

        private val referenceTitle: TextView = binding.referenceTitle
        private val removeAnchor: ImageView = binding.removeAnchor
        internal val anchorPreview: LogosRichTextView = binding.anchorPreview

        internal var viewHolderJob: Job? = null

        fun bind(noteAnchor: NoteAnchorDto, clickListener: IAnchorClickListener) {
            var customItem = false
            // Resets state left over from an earlier binding of this reused holder: hides the
            // preview and restores the link colour.
            anchorPreview.visibility = View.GONE
            referenceTitle.setTextColor(
                ContextCompat.getColor(containerView.context, R.color.reference_link_color)
            )
            var itemTitle = ""

            // The text range takes precedence; the reference is only consulted when textRange is
            // null.
            noteAnchor.textRange?.let {
                val normalizedResourceId = LogosServices.getLibraryCatalog().normalizeResourceId(it.resourceId)

                val fieldSet = ResourceFieldSet(
                    ResourceField.ABBREVIATED_TITLE,
                    ResourceField.TITLE,
                    ResourceField.CUSTOM_ABBREVIATED_TITLE,
                    ResourceField.CUSTOM_TITLE,
                    ResourceField.TYPE
                )

                val resourceInfo = CommonLogosServices.getLibraryCatalog().getResourceInfo(normalizedResourceId, fieldSet)
                if (resourceInfo != null) {
                    // Bible resources use the best abbreviated title, and all other resources use
                    // the best full title.
                    itemTitle = if (IResourceInfoUtility.isBible(resourceInfo)) {
                        IResourceInfoUtility.getBestAbbreviatedTitle(resourceInfo)
                    } else {
                        IResourceInfoUtility.getBestTitle(resourceInfo)
                    }
                    showTextRangeAnchor(noteAnchor, normalizedResourceId)
                } else {
                    // An unknown resource shows the unsupported text in the primary text colour,
                    // and customItem makes the title non-clickable.
                    itemTitle = containerView.resources.getString(R.string.notes_unsupported_anchor)
                    referenceTitle.setTextColor(
                        ContextUtility.obtainStyledColorAttribute(containerView.context, android.R.attr.textColorPrimary)
                    )
                    customItem = true
                }
            } ?: run {
                if (noteAnchor.reference != null) {
                    val reference =
                        LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext())
                            .tryLoadReference(noteAnchor.reference!!.raw)

                    itemTitle = reference.renderCurrentLocalePlainText()

                    // A reference that loads but is not a Bible reference is shown as plain text
                    // and cannot be clicked.
                    if (reference !is IBibleReference) {
                        referenceTitle.setTextColor(
                            ContextUtility.obtainStyledColorAttribute(containerView.context, android.R.attr.textColorPrimary)
                        )
                        customItem = true
                    }
                } else {
                    itemTitle = containerView.resources.getString(R.string.notes_unsupported_anchor)
                    referenceTitle.setTextColor(
                        ContextUtility.obtainStyledColorAttribute(containerView.context, android.R.attr.textColorPrimary)
                    )
                    customItem = true
                }
            }

            // Titles are kept by anchor, so a rebind replaces the anchor's title and titles follow
            // the items through removeItem and addItems, whatever order positions are bound in.
            itemTitles[noteAnchor] = itemTitle
            referenceTitle.text = itemTitle

            // Only Bible references and text ranges with a known resource open the anchor; other
            // rows clear the listener so a reused row cannot keep an earlier anchor's handler.
            if (!customItem) {
                referenceTitle.setOnClickListener {
                    if (!loading) {
                        clickListener.onItemClick(noteAnchor)
                    }
                }
            } else {
                referenceTitle.setOnClickListener(null)
                referenceTitle.isClickable = false
            }
            // Removal stays available on every row, including the unsupported and non-Bible ones.
            removeAnchor.setOnClickListener {
                if (!loading) {
                    loading = true
                    clickListener.onItemRemove(noteAnchor)
                }
            }
        }

        /**
         * Runs only after bind has found the resource, and stores the job so that onViewRecycled
         * can cancel it.
         */
        private fun showTextRangeAnchor(noteAnchor: NoteAnchorDto, resourceId: String) {
            val lookup = noteAnchor.textRange!!.lookup
            // Offset and length come from lookup when it is present and fall back to the range's
            // own values, each value on its own.
            val textOffset = lookup?.offset ?: noteAnchor.textRange!!.offset
            val textLength = lookup?.length ?: noteAnchor.textRange!!.length

            viewHolderJob = launch {
                val openResourceHelper = LogosServices.getOpenResourceHelper()

                // use closes the opened resource when the block ends; if openResource returns
                // null, no preview is shown.
                openResourceHelper.openResource(resourceId)?.use { openResource ->
                    val workState = WorkState.NONE
                    val textRange: ResourceTextRange? =
                        openResource.createTextRangeFromIndexedOffset(textOffset, textLength, workState)

                    textRange?.let {
                        var content = it.getRichTextContent(workState)

                        // Only content containing the Alternate tag is passed through
                        // cleanRichTextXml; other content is used as read.
                        if (content != null && content.contains("<Alternate>")) {
                            content = RichTextUtility.cleanRichTextXml(content)
                        }

                        // Views must be touched on the main thread; this launch is a child of
                        // viewHolderJob, so recycling the row also cancels it.
                        launch(Dispatchers.Main) {
                            // Turns the colour int into hex for wrapRichText, e.g. 0xFF336699
                            // becomes "ff336699", because toHexString writes the sign bit as part
                            // of an unsigned value.
                            val textColor = Integer.toHexString(
                                ContextCompat.getColor(
                                    ContextUtility.getActivity(anchorPreview.context),
                                    R.color.notes_anchor_text_color
                                )
                            )
                            content = content?.let { text -> RichTextUtility.wrapRichText(text, textColor) }

                            // Null or blank content leaves the preview hidden, as bind set it.
                            if(!content.isNullOrBlank()) {
                                anchorPreview.visibility = View.VISIBLE
                                anchorPreview.setRichText(getShortContents(content!!))
                            }
                        }
                    }
                }
            }
        }

        /**
         * Method for display summarized versions of note contents
         */
        fun getShortContents(contents: String): String {
            // Both limits come from integer resources, so they can vary with resource qualifiers.
            val maximumPreviewLines = RichTextMaximumLinesFilter(
                anchorPreview.context.resources.getInteger(R.integer.note_list_preview_max_lines)
            )
            val maximumCharacters = RichTextTruncateWordsFilter(
                anchorPreview.context.resources.getInteger(R.integer.note_list_preview_maximum_characters)
            )

            // read the RichText from the string
            val richText = serializer.readRichTextFromXml(contents, null)

            // The line limit is applied before the word truncation, so the character cap counts
            // only the lines that are kept.
            val filteredRichText = maximumPreviewLines.execute(richText)
            val truncatedRichText = maximumCharacters.execute(filteredRichText)
            val xmlContents = serializer.writeRichTextToXml(truncatedRichText)

            return xmlContents
        }
    }

    /**
     * Replaces the items (note DTOs) in the list.
     */
    fun addItems(noteList: List<NoteAnchorDto>?) {
        // The flag is set and cleared within this call, and loading ends as false even if a remove
        // click set it earlier.
        loading = true
        // Taken before clearing, so the removal notice covers every old row.
        val start = items.size

        // A null list leaves the items unchanged but still reports them as replaced.
        noteList?.let {
            items.clear()
            items.addAll(noteList)
        }
        // The old rows are all reported removed and the new ones inserted, so for example going
        // from 5 items to 2 removes positions 0 through 4 and inserts positions 0 and 1.
        notifyItemRangeRemoved(0, start)
        notifyItemRangeInserted(0, items.size)
        loading = false
    }

    fun removeItem(noteAnchor: NoteAnchorDto) {
        loading = true
        // Matches on the raw reference, the saved text range and the headword text rather than on
        // object identity; two nulls count as equal, and only the first match is removed.
        val index = items.indexOfFirst {
            it.reference?.raw == noteAnchor.reference?.raw &&
                    it.textRange?.saved == noteAnchor.textRange?.saved &&
                    it.headword?.text == noteAnchor.headword?.text
        }
        if (index != -1) {
            // Drops the title together with the item, so getAnchorTitles no longer lists it.
            itemTitles.remove(items.removeAt(index))
            notifyItemRemoved(index)
        }
        loading = false
    }

    // get displayed anchor titles
    fun getAnchorTitles() = items.mapNotNull { itemTitles[it] }.joinToString()

    // cancel any coroutines if they were dispatched
    fun cancelJobs() {
        // Cancels the shared parent job, which stops every row's preview coroutine; afterwards new
        // launches in this scope start already cancelled.
        if (!job.isCancelled) {
            job.cancel()
        }
    }
}
