/*
 * Shows a list of notes in a RecyclerView, each row previewing the resource text that the note's
 * first anchor points to, drawn with the note's highlight style. The adapter keeps the notes in a
 * mutable list that addItems appends to, and onBindViewHolder passes each note to its ViewHolder.
 * The ViewHolder works out the style, then launches a coroutine on the IO dispatcher that opens
 * the resource and fetches the range, and switches to the Main dispatcher to show it. Every row
 * load is a child of the adapter's job, so cancelJobs or detaching stops all loads, while
 * recycling a row cancels only that row's load.
 */
package com.solvolio.notes.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lansavio.notesapi.v1.models.NoteAnchorDto
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.ResourceRichTextUtility
import com.solvolio.commonlogos.databinding.NotesListOfNotesItemBinding
import com.solvolio.commonlogos.view.LogosMarkupView
import com.solvolio.commonlogos.view.LogosRichTextView
import com.solvolio.digitallibrary.ResourceDisplaySettingsBuilder
import com.solvolio.digitallibrary.ResourceTextRange
import com.solvolio.digitallibrary.visualmarkup.ResourceMarkup
import com.solvolio.digitallibrary.visualmarkup.VisualMarkupInternalStyle
import com.solvolio.documents.contracts.highlighting.HighlightingManager
import com.solvolio.documents.contracts.notes.NoteMarkupKind
import com.solvolio.documents.contracts.notes.NoteMarkupUtility
import com.solvolio.notes.model.Note
import com.solvolio.notes.model.NotesToolColorUtil
import com.solvolio.notes.viewinterface.INoteItemClickListener
import com.solvolio.richtext.filters.RichTextMaximumLinesFilter
import com.solvolio.richtext.filters.RichTextTruncateWordsFilter
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The adapter is its own CoroutineScope, so every launch made from a ViewHolder inherits the
 * adapter's job and dispatcher.
 */
class ListNotesAdapter(private val clickListener: INoteItemClickListener) : RecyclerView.Adapter<ListNotesAdapter.ViewHolder>(), CoroutineScope {
    /**
     * This is the parent of every row load. Once it is cancelled, any later launch from this scope
     * starts out cancelled, so no more previews load after cancelJobs or a detach.
     */
    private val job = Job()
    /**
     * Assigning or editing this list directly does not notify the RecyclerView; only addItems
     * sends a notification.
     */
    var items: MutableList<Note> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = NotesListOfNotesItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position], clickListener)
    }

    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        // Redraws the markup view before the holder is reused for another note.
        holder.markupPreview.invalidate()
        // The job is read into a local so the null check works on a stable value. The job is not
        // cleared here, because the next bind overwrites it when it starts a new load.
        val localJob = holder.viewHolderJob
        if (localJob != null && !localJob.isCancelled) {
            holder.viewHolderJob?.cancel()
        }

    }

    /**
     * Cancelling the shared parent job stops every row load still running.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        if (!job.isCancelled) {
            job.cancel()
        }
    }

    /**
     * Loads run off the main thread. The code that touches views switches to Dispatchers.Main on
     * its own.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    /**
     * Declared inner so that launch inside it resolves to the adapter's scope.
     */
    inner class ViewHolder internal constructor(binding: NotesListOfNotesItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        private val containerView: ViewGroup = binding.root
        internal val markupPreview: LogosMarkupView = binding.markupView
        private val richTextView: LogosRichTextView = binding.plainTextView
        /**
         * Holds the most recent preview load for this holder so onViewRecycled can cancel it.
         */
        internal var viewHolderJob: Job? = null

        fun bind(note: Note, clickListener: INoteItemClickListener) {
            // Both previews start hidden, so a recycled holder does not keep the previous note's
            // text. The load below shows one of them once this note's text arrives.
            markupPreview.visibility = View.GONE
            richTextView.visibility = View.GONE

            // A preview is loaded only when the note has a highlight value. Otherwise both views
            // stay hidden and only the click listener is set.
            val markupKindString = note.noteStyle?.highlight?.value
            if (markupKindString != null) {
                val styleId = NoteMarkupKind.fromJson(markupKindString)
                val markupStylePath =
                    NoteMarkupUtility.getMarkupStylePath(styleId, note.noteStyle?.markupStyle)
                // The default highlight-with-color path combined with a note color builds a style
                // from that color. Any other path is looked up in the HighlightingManager, and the
                // !! throws if that manager has no style for the path.
                val visualMarkupData: ResourceMarkup =
                    if (markupStylePath == VisualMarkupInternalStyle.HighlightWithColorStyleDefault.stylePath && note.noteStyle?.color != null) {
                        VisualMarkupInternalStyle.createHighlightWithStyleColor(
                            NotesToolColorUtil.getColor(
                                note.noteStyle!!.color
                            )
                        ).resourceMarkup
                    } else {
                        HighlightingManager.getInstance().getStyleByStylePath(markupStylePath)!!.resourceMarkup
                    }
                // When noteAnchors is non-null but empty, first() throws NoSuchElementException.
                val anchor = note.noteAnchors?.first()
                val textRange = note.noteAnchors?.get(0)?.textRange
                if (textRange != null) {
                    // The resource id from the anchor is normalized through the library catalog
                    // before it is opened, and the result is asserted non-null below.
                    val normalizeResourceId =
                        LogosServices.getLibraryCatalog().normalizeResourceId(textRange.resourceId)
                    anchor?.let { noteAnchor ->
                        getTextForTextRange(
                            noteAnchor,
                            normalizeResourceId!!,
                            visualMarkupData
                        )
                    }
                }
            }
            // The click listener is set whether or not a preview loads, and it reports only the
            // note id.
            containerView.setOnClickListener { clickListener.onNoteClick(note.id) }
        }

        // Loads the anchored text in the background, then shows it as markup or as truncated rich text.
        private fun getTextForTextRange(
            noteAnchor: NoteAnchorDto,
            resourceId: String,
            markup: ResourceMarkup?
        ) {
            // The lookup's offset is used when present, otherwise the range's own offset. For
            // example, a null lookup offset and a range offset of 120 give 120. Length is chosen
            // the same way, and both are asserted non-null when the range is created.
            val noteAnchorTextRangeOffset =
                if (noteAnchor.textRange.lookup?.offset != null) noteAnchor.textRange.lookup?.offset else noteAnchor.textRange.offset
            val noteAnchorTextRangeLength =
                if (noteAnchor.textRange.lookup?.length != null) noteAnchor.textRange.lookup?.length else noteAnchor.textRange.length
            // The new job replaces any earlier one in the field. Because it is launched from the
            // adapter scope, it runs on IO as a child of the adapter's job.
            viewHolderJob =
                launch {
                    // If openResource returns null, nothing is shown and both previews stay
                    // hidden. Otherwise use closes the resource when the block ends.
                    LogosServices.getOpenResourceHelper().openResource(resourceId)?.use {

                        var fetchedFragment: ResourceTextRange? = null
                        // The offset and length are turned into a text range inside the opened
                        // resource. A null result leaves fetchedFragment null, and nothing is
                        // displayed.
                        it.createTextRangeFromIndexedOffset(
                            noteAnchorTextRangeOffset!!,
                            noteAnchorTextRangeLength!!,
                            WorkState.NONE
                        )?.let {
                            fetchedFragment = it
                        }
                        if (fetchedFragment != null) {
                            // View changes must happen on the main thread. This child coroutine is
                            // cancelled together with the row's job.
                            launch(Dispatchers.Main) {
                                fetchedFragment?.let {
                                    if (markup != null) {
                                        markupPreview.visibility = View.VISIBLE
                                        richTextView.visibility = View.GONE
                                        // The markup view receives the fetched range in its saved
                                        // string form, together with the resource id and the
                                        // chosen markup style.
                                        markupPreview.setResourceTextRange(
                                            resourceId,
                                            it.saveToString(),
                                            markup,
                                            30
                                        )
                                    } else {
                                        markupPreview.visibility = View.GONE
                                        richTextView.visibility = View.VISIBLE
                                        val settingsModel =
                                            LogosServices.getSettingsModel(ApplicationUtility.getApplicationContext())
                                        val xml = it.getRichTextContent(WorkState.NONE)
                                        val richTextSerializationService =
                                            ResourceRichTextUtility.getDefaultResourceSerializer()
                                        var richTextElements =
                                            richTextSerializationService.readRichTextFromXml(
                                                xml,
                                                null
                                            )
                                        val resources = richTextView.context.resources
                                        val richMaxNumberOfLinesFilter =
                                            RichTextMaximumLinesFilter(
                                                resources.getInteger(R.integer.overlap_note_list_preview_max_lines)
                                            )
                                        richTextElements =
                                            richMaxNumberOfLinesFilter.execute(richTextElements)
                                        val richTextWordCharacterFilter =
                                            RichTextTruncateWordsFilter(
                                                resources.getInteger(R.integer.overlap_note_list_preview_maximum_characters)
                                            )
                                        richTextElements =
                                            richTextWordCharacterFilter.execute(richTextElements)
                                        richTextView.setSettings(ResourceDisplaySettingsBuilder()
                                            .setColorScheme(
                                                settingsModel.colorScheme
                                            )
                                            .setTextScaling(settingsModel.textScale)
                                            .setLineSpacing(settingsModel.getLineSpacing()).build())
                                        richTextView.richText =
                                            richTextSerializationService.writeRichTextToXml(
                                                richTextElements
                                            )
                                    }
                                }
                            }
                        }
                    }
                }
        }
    }


    /**
     * Appends the notes and notifies only the new positions. For example, with 5 existing notes,
     * adding 3 calls notifyItemRangeInserted(5, 3), so rows 0 to 4 are not rebound.
     */
    fun addItems(notesList: List<Note>) {
        val startInsert = items.size
        this.items.addAll(notesList)
        this.notifyItemRangeInserted(startInsert, notesList.size)
    }

    /**
     * Lets the host stop all preview loads without detaching the adapter. After this call, the
     * adapter scope cannot start new loads.
     */
    fun cancelJobs() {
        if (!job.isCancelled) {
            job.cancel()
        }
    }

    companion object
}
