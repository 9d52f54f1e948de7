/*
 * Displays a list of notes in a RecyclerView with their anchor reference, a plain-text preview,
 * the time since the last edit, style icons, a highlight tint and an optional selection checkbox.
 * The adapter keeps its rows in a NoteCollection, which pairs an ordered note list with an id set
 * for fast membership checks. Callers add, update and remove notes by id, and the adapter sends
 * the matching fine-grained RecyclerView notifications. When a note is updated with a new edit
 * age, it is moved so the rows stay ordered from most to least recently edited. Selection state
 * lives in the adapter and is shared by all holders, and every change to it is reported through
 * updateSelectionCount. Text-range previews load on IO coroutines that are children of one adapter
 * job, so cancelJobs stops all pending loads.
 */
package com.solvolio.notes.view

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.lansavio.notesapi.v1.models.NoteAnchorDto
import com.lansavio.notesapi.v1.models.NoteHighlight
import com.lansavio.notesapi.v1.models.NoteIndicator
import com.lansavio.notesapi.v1.models.NoteStyleDto
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.NoteListCategoryItemBinding
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.notes.model.LastEditUnit
import com.solvolio.notes.model.Note
import com.solvolio.notes.model.NoteHighlightIcon
import com.solvolio.notes.model.NoteIcon
import com.solvolio.notes.model.NoteIconStyle
import com.solvolio.notes.viewinterface.INoteClickListener
import com.solvolio.richtext.RichTextToSpannableString
import com.solvolio.utility.WorkState
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.ContextUtility
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Suppress("TooManyFunctions")
class NoteListAdapter(private val clickListener: INoteClickListener) : RecyclerView.Adapter<NoteListAdapter.ViewHolder>(), CoroutineScope {

    companion object

    /**
     * Ids of the checked notes, in the order they were checked. Only the adapter changes which
     * list this refers to, and setSelection replaces it with a new list instead of clearing it.
     */
    var selectedNoteIds: MutableList<String> = ArrayList()
        private set
    private var items: NoteCollection = NoteCollection()
    /**
     * When true, each row shows its checkbox, and a tap toggles selection instead of opening the
     * note.
     */
    private var selectionOption = false

    /**
     * Parent of every coroutine started from this adapter's scope, including each holder's preview
     * job. Once it is cancelled, later launches from this scope do not run.
     */
    private val job = Job()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = NoteListCategoryItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )

        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val note = items[position]
        holder.bind(note, clickListener)
    }

    /**
     * Puts the shared views back to their default state and cancels any pending preview load.
     * Without the cancel, a load started for the previous note could still fill anchorPreview
     * after the holder has been bound to another note.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        super.onViewRecycled(holder)
        holder.anchorView.visibility = View.GONE
        holder.noteIconBackground.clearColorFilter()
        holder.noteIconForeground.clearColorFilter()
        holder.highlightIconBackground.clearColorFilter()
        holder.highlightIconForeground.clearColorFilter()
        holder.noteContentsPlain.text = ""
        holder.noteContentsPlain.visibility = View.GONE
        holder.noteIcon.visibility = View.VISIBLE
        holder.highlightIcon.visibility = View.VISIBLE
        holder.noteCheckBox.visibility = View.GONE
        holder.anchorPreview.visibility = View.GONE
        holder.anchorPreview.visibility = View.VISIBLE

        val viewHolderJob = holder.viewHolderJob
        if (viewHolderJob != null && !viewHolderJob.isCancelled) {
            holder.viewHolderJob?.cancel()
        }
    }

    /**
     * Work launched from this scope runs on the IO dispatcher. Any UI change has to switch to
     * Main, as showTextRangeAnchor does.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    /**
     * Resets the selection along with the rows, so the listener is told the count is now zero.
     */
    fun clearItems() {
        items.clear()
        selectedNoteIds.clear()
        notifyDataSetChanged()
        clickListener.updateSelectionCount(selectedNoteIds.size)
    }

    /**
     * New notes are appended after the existing rows. For example, with 10 rows and 5 new notes,
     * positions 10 through 14 are reported as inserted.
     */
    fun addItems(noteList: List<Note>) {
        val prevItemCount = items.size
        items.addAll(noteList)
        val newNotes = noteList.size
        notifyItemRangeInserted(prevItemCount, newNotes)
    }

    /**
     * If the edit age (unit and value) has not changed, the note is replaced in place. Otherwise
     * getNewPosition finds where it belongs in the age order.
     */
    fun updateNote(note: Note) {
        val oldPosition = items.indexOf(note.id)
        if (oldPosition != -1) {
            val oldNote = items[oldPosition]
            if (oldNote.lastEditUnit == note.lastEditUnit && oldNote.lastEditValue == note.lastEditValue) {
                items[oldPosition] = note
                notifyItemChanged(oldPosition)
            } else {
                // The search also checks the note's own old row, which still holds its old age.
                // For example, with ages [2 MINUTES, 1 HOURS, 3 HOURS] and the note at index 2
                // updated to 5 MINUTES, the first qualifying index is 1, so the note moves from 2
                // to 1.
                val newPosition = getNewPosition(note)
                if (oldPosition != newPosition && oldPosition != -1 && newPosition != -1) {
                    // Moving keeps noteIds untouched because the id set does not record order.
                    // Only the notes list is reordered, and the moved row is rebound to the new
                    // note.
                    items.move(note, oldPosition, newPosition)
                    notifyItemMoved(oldPosition, newPosition)
                    notifyItemChanged(newPosition)
                } else if (oldPosition == newPosition || newPosition == -1) {
                    items[oldPosition] = note
                    notifyItemChanged(oldPosition)
                }
            }
        }
    }

    /**
     * Removing a note also drops it from the selection, and the new count is reported before the
     * row removal is announced.
     */
    fun removeNote(noteId: String) {
        val oldPosition = items.indexOf(noteId)
        if (oldPosition != -1) {
            items.removeAt(oldPosition)
            selectedNoteIds.remove(noteId)
            clickListener.updateSelectionCount(selectedNoteIds.size)
            notifyItemRemoved(oldPosition)
        }
    }

    fun containsNote(noteId: String): Boolean {
        return items.contains(noteId)
    }

    /**
     * Turns selection mode on or off and starts a fresh selection. A non-blank noteId, such as the
     * note that was long-pressed, is pre-selected. Rows are not rebound here, so visible
     * checkboxes update only when they are next bound.
     */
    fun setSelection(noteSelection: Boolean, noteId: String = "") {
        selectedNoteIds = ArrayList();
        selectionOption = noteSelection
        if (noteId.isNotBlank()) {
            selectedNoteIds.add(noteId)
        }
        clickListener.updateSelectionCount(selectedNoteIds.size)
    }

    fun cancelJobs() {
        if (!job.isCancelled) {
            job.cancel()
        }
    }

    /**
     * Relies on each LastEditUnit value being larger for longer units, so units compare
     * numerically before values do.
     */
    private fun getNewPosition(newNote: Note): Int {
        val newPosition: Int
        // Returns the first index edited at least as long ago as the note: a larger unit, or the
        // same unit and a value as large or larger. For example, a note edited 3 HOURS ago lands
        // before the first entry of 3 or more hours or of a day or more. Returns -1 when no entry
        // qualifies.
        val r = (0 until items.size).indexOfFirst { index ->
            val note = items[index]
            note.lastEditUnit.value > newNote.lastEditUnit.value || note.lastEditUnit == newNote.lastEditUnit && note.lastEditValue.toInt() >= newNote.lastEditValue.toInt()
        }
        newPosition = if (r == -1) {
            -1
        } else {
            r
        }

        return newPosition
    }

    /**
     * Holds references to the row's views. As an inner class, it reads the adapter's selection
     * state and launches previews in the adapter's coroutine scope.
     */
    inner class ViewHolder(binding: NoteListCategoryItemBinding) : RecyclerView.ViewHolder(binding.root) {
        private val containerView: ViewGroup = binding.root
        internal val anchorView: ConstraintLayout = binding.anchorsView
        private val referenceTitle: TextView = binding.referenceTitle
        private val additionalAnchors: TextView = binding.additionAnchors
        private val quoteBar: View = binding.quoteBar
        internal val anchorPreview: TextView = binding.anchorPreview
        internal val noteContentsPlain: TextView = binding.noteContentsSimplified
        internal val noteIcon: FrameLayout = binding.noteIcon
        internal val noteIconBackground: ImageView = binding.noteIconBackground
        internal val noteIconForeground: ImageView = binding.noteIconForeground
        internal val highlightIcon: FrameLayout = binding.highlightIcon
        internal val highlightIconBackground: ImageView = binding.highlightIconBackground
        internal val highlightIconForeground: ImageView = binding.highlightIconForeground
        private val noteEditTime: TextView = binding.noteEditTime
        internal val noteCheckBox: CheckBox = binding.notesItemCheckbox
        internal var viewHolderJob: Job? = null

        /**
         * Every visibility here is set explicitly because recycled holders keep whatever state the
         * previous note left.
         */
        fun bind(note: Note, clickListener: INoteClickListener) {

            if (!note.noteAnchors.isNullOrEmpty()) {
                anchorView.visibility = View.VISIBLE
                setUpAnchor(note)
            } else {
                anchorView.visibility = View.GONE
            }

            // The plain text is hidden by default when an anchor is shown, but any non-empty note
            // content below makes it visible again.
            noteContentsPlain.visibility = if (anchorView.isVisible) View.GONE else View.VISIBLE

            note.noteContents?.let { content ->
                val plainText = RichTextToSpannableString.spannableStringFromRichText(content)
                if (plainText.any()) {
                    noteContentsPlain.visibility = View.VISIBLE
                    noteContentsPlain.text = plainText
                }
            }


            noteEditTime.text = getLastEditString(note.lastEditValue, note.lastEditUnit)
            // With a style, both icons are shown first, and setNoteStyle or setNoteHighlightStyle
            // may hide them again. Without a style, both are hidden.
            note.noteStyle?.let { style ->
                noteIcon.visibility = View.VISIBLE
                highlightIcon.visibility = View.VISIBLE
                setNoteStyle(style)
                setNoteHighlightStyle(style)
            } ?: run {
                noteIcon.visibility = View.GONE
                highlightIcon.visibility = View.GONE

            }

            if (selectionOption) {
                noteCheckBox.visibility = View.VISIBLE
                noteCheckBox.isChecked = selectedNoteIds.contains(note.id)
            } else {
                noteCheckBox.visibility = View.GONE
            }

            // A checkbox tap has already toggled isChecked by the time noteSelected reads it. A
            // container tap toggles it by hand first so that noteSelected sees the same state.
            noteCheckBox.setOnClickListener {
                noteSelected(note.id, clickListener)
            }

            containerView.setOnClickListener {
                if (selectionOption) {
                    noteCheckBox.isChecked = !noteCheckBox.isChecked
                    noteSelected(note.id, clickListener)
                } else {
                    clickListener.onNoteClick(note)
                }
            }

            // Returns true in both modes, so a long press is always consumed and never also fires
            // the click listener.
            containerView.setOnLongClickListener {
                if (!selectionOption) {
                    clickListener.onNoteLongClick(note)
                }
                true
            }
        }

        /**
         * Only the first anchor is shown in full. The other anchors appear only as a count.
         */
        private fun setUpAnchor(note: Note) {
            val anchors = note.noteAnchors!!
            val noteAnchor = anchors[0]
            var isUnsupportedAnchor = false

            // Resets the preview parts and the title color that earlier bindings may have changed.
            quoteBar.visibility = View.GONE
            anchorPreview.visibility = View.GONE
            additionalAnchors.visibility = View.GONE
            referenceTitle.setTextColor(ContextCompat.getColor(containerView.context, R.color.reference_link_color))

            val title = when {
                noteAnchor.textRange != null -> {
                    // The resource id is normalized before the catalog lookup. If the catalog
                    // returns no resource info, the anchor is shown as unsupported.
                    val resourceId = LogosServices.getLibraryCatalog().normalizeResourceId(noteAnchor.textRange!!.resourceId)
                    val fieldSet = ResourceFieldSet(
                        ResourceField.ABBREVIATED_TITLE,
                        ResourceField.TITLE,
                        ResourceField.CUSTOM_ABBREVIATED_TITLE,
                        ResourceField.CUSTOM_TITLE,
                        ResourceField.TYPE
                    )
                    val resourceInfo = CommonLogosServices.getLibraryCatalog().getResourceInfo(resourceId, fieldSet)

                    if (resourceInfo != null) {
                        // Bibles use the best abbreviated title, and all other resources use the
                        // best full title.
                        val anchorTitle = if (IResourceInfoUtility.isBible(resourceInfo)) {
                            IResourceInfoUtility.getBestAbbreviatedTitle(resourceInfo)
                        } else {
                            IResourceInfoUtility.getBestTitle(resourceInfo)
                        }

                        // The quoted passage is loaded only when the note has no text of its own,
                        // so the row has something to show.
                        if (note.noteContents.isNullOrBlank()) {
                            showTextRangeAnchor(noteAnchor)
                        }

                        anchorTitle
                    } else {
                        isUnsupportedAnchor = true
                        // Unsupported anchors use the primary text color instead of the link
                        // color, since their title cannot be clicked.
                        containerView.resources.getString(R.string.notes_unsupported_anchor).also {
                            referenceTitle.setTextColor(ContextUtility.obtainStyledColorAttribute(containerView.context, android.R.attr.textColorPrimary))
                        }
                    }
                }
                noteAnchor.reference != null -> {
                    // A reference anchor is parsed from its raw form and rendered as plain text in
                    // the current locale.
                    LogosServices.getDataTypeManager(ApplicationUtility.getApplicationContext()).tryLoadReference(noteAnchor.reference!!.raw).renderCurrentLocalePlainText()
                }
                else -> {
                    isUnsupportedAnchor = true
                    containerView.resources.getString(R.string.notes_unsupported_anchor).also {
                        referenceTitle.setTextColor(ContextUtility.obtainStyledColorAttribute(containerView.context, android.R.attr.textColorPrimary))
                    }
                }
            }

            referenceTitle.text = title

            // For example, with three anchors the extra-anchors label is given the number 2.
            if (anchors.size > 1) {
                additionalAnchors.visibility = View.VISIBLE
                additionalAnchors.text = containerView.resources.getString(R.string.notes_additional_anchors, anchors.size - 1)
            }

            // The anchor click listener is cleared for unsupported anchors, because a recycled
            // title view could still hold the previous note's listener.
            if (!isUnsupportedAnchor) {
                referenceTitle.setOnClickListener {
                    clickListener.onNoteAnchorClicked(noteAnchor)
                }
            } else {
                referenceTitle.setOnClickListener(null)
                referenceTitle.isClickable = false
            }
        }

        /**
         * Called only for anchors whose textRange is non-null. Offset and length come from the
         * range's lookup when it provides them, and from the range itself otherwise.
         */
        private fun showTextRangeAnchor(noteAnchor: NoteAnchorDto) {
            val resourceId = LogosServices.getLibraryCatalog().normalizeResourceId(noteAnchor.textRange!!.resourceId)
            val offset = noteAnchor.textRange!!.lookup?.offset ?: noteAnchor.textRange!!.offset
            val length = noteAnchor.textRange!!.lookup?.length ?: noteAnchor.textRange!!.length

            // The job is stored on the holder so onViewRecycled can cancel it. The inner Main
            // launch is a child of this job, so cancelling it also covers the UI update.
            viewHolderJob = launch {
                // The opened resource is closed by use when the block ends, including on the early
                // returns.
                LogosServices.getOpenResourceHelper().openResource(resourceId)?.use { resource ->
                    if (offset == null || length == null)
                        return@launch

                    // If the text range or its rich text cannot be produced, the block stops
                    // without showing a preview.
                    val anchorText = resource.createTextRangeFromIndexedOffset(offset, length, WorkState.NONE)?.getRichTextContent(WorkState.NONE)?.let {
                        RichTextToSpannableString.spannableStringFromRichText(it)
                    } ?: return@launch

                    // Views may only be changed on the main thread, so the finished text is handed
                    // to a Main coroutine.
                    if (!anchorText.isBlank())
                        launch(Dispatchers.Main) {
                            quoteBar.visibility = View.VISIBLE
                            anchorPreview.visibility = View.VISIBLE
                            anchorPreview.text = anchorText
                        }
                }
            }
        }

        /**
         * The value is parsed with toInt, which throws for a non-numeric string. For plural lookup
         * and formatting the same number serves as both quantity and argument, for example "3"
         * with HOURS. SECONDS uses a fixed string with no number.
         */
        private fun getLastEditString(lastEditValue: String, lastEditUnit: LastEditUnit): String {
            return when (lastEditUnit) {
                LastEditUnit.YEARS -> containerView.resources.getQuantityString(R.plurals.notes_edit_years, lastEditValue.toInt(), lastEditValue.toInt())
                LastEditUnit.MONTHS -> containerView.resources.getQuantityString(R.plurals.notes_edit_months, lastEditValue.toInt(), lastEditValue.toInt())
                LastEditUnit.DAYS -> containerView.resources.getQuantityString(R.plurals.notes_edit_days, lastEditValue.toInt(), lastEditValue.toInt())
                LastEditUnit.HOURS -> containerView.resources.getQuantityString(R.plurals.notes_edit_hours, lastEditValue.toInt(), lastEditValue.toInt())
                LastEditUnit.MINUTES -> containerView.resources.getQuantityString(R.plurals.notes_edit_minutes, lastEditValue.toInt(), lastEditValue.toInt())
                LastEditUnit.SECONDS -> containerView.resources.getString(R.string.notes_edit_seconds)
            }
        }

        private fun setNoteStyle(noteStyleDto: NoteStyleDto) {
            val noteIconStyle = NoteIconStyle(noteStyleDto)
            noteIconBackground.setImageResource(noteIconStyle.indicatorBackground)
            noteIconForeground.setImageResource(noteIconStyle.indicatorForeground)

            // A color resource of 0 or a HIDDEN indicator hides the note icon that bind just made
            // visible.
            if (noteIconStyle.colorResource != 0 && noteIconStyle.indicator != NoteIndicator.HIDDEN) {
                val colorValue = ContextCompat.getColor(containerView.context, noteIconStyle.colorResource)
                // MULTIPLY tints the background image by the style color.
                noteIconBackground.setColorFilter(colorValue, PorterDuff.Mode.MULTIPLY)
            } else {
                noteIcon.visibility = View.GONE
            }

        }

        private fun setNoteHighlightStyle(noteStyleDto: NoteStyleDto) {
            val noteIconStyle = NoteIconStyle(noteStyleDto)
            val highlightResource = NoteHighlightIcon.getHighlightResourceForList(noteIconStyle)

            // Clears any tint left by the previous note, so rows without a highlight have a
            // transparent background.
            containerView.setBackgroundColor(0)
            if (noteIconStyle.highlight == NoteHighlight.CUSTOM) {
                val highlightColor = NoteHighlightIcon.getHighlightBackgroundColorResource(noteIconStyle.markupStyle)
                if (highlightColor != 0) {
                    containerView.setBackgroundColor(ContextCompat.getColor(containerView.context, highlightColor))
                    // The alpha of 24 out of 255 keeps the highlight color faint behind the row
                    // text.
                    containerView.background.alpha = 24
                }
            } else if (noteIconStyle.highlight == NoteHighlight.HIGHLIGHT) {
                containerView.setBackgroundColor(ContextCompat.getColor(containerView.context, noteIconStyle.colorResource))
                containerView.background.alpha = 24
            }

            // A resource id of 0 means there is no list icon for this highlight, so the whole
            // highlight icon is hidden.
            if (highlightResource != 0) {

                highlightIconForeground.setImageResource(highlightResource)
                // The background starts as an empty drawable and is replaced by a tinted box only
                // when NoteHighlightIcon.setBackgroundColor returns true.
                highlightIconBackground.setImageResource(R.drawable.empty_drawable)

                if (NoteHighlightIcon.setBackgroundColor(noteIconStyle)) {
                    // When the style color does not call for a light foreground, the glyph is
                    // darkened with black so it stays readable on the colored box.
                    if (!NoteIcon.useLightForegroundColor(noteIconStyle.color)) {
                        highlightIconForeground.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY)
                    }
                    highlightIconBackground.setImageResource(R.drawable.ic_menu_note_background_box)
                    highlightIconBackground.setColorFilter(ContextCompat.getColor(highlightIconBackground.context, noteIconStyle.colorResource), PorterDuff.Mode.MULTIPLY)
                } else {
                    highlightIconBackground.clearColorFilter()
                }
            } else {
                highlightIcon.visibility = View.GONE
            }
        }

        /**
         * Reads the checkbox state after it has been toggled. Checking adds the id and unchecking
         * removes it.
         */
        private fun noteSelected(noteId: String, clickListener: INoteClickListener) {
            if (noteCheckBox.isChecked) {
                selectedNoteIds.add(noteId)
            } else {
                selectedNoteIds.remove(noteId)
            }
            clickListener.updateSelectionCount(selectedNoteIds.size)
        }
    }

    /**
     * Keeps notes in display order and keeps their ids in a set. The set answers contains and lets
     * indexOf return early for unknown ids without scanning.
     */
    private class NoteCollection {

        private val notes = ArrayList<Note>()
        private val noteIds = LinkedHashSet<String>()

        val size: Int
            get() = notes.size

        /**
         * Returns the first row whose note has the given id, or -1.
         */
        fun indexOf(noteId: String): Int {
            if (noteIds.contains(noteId)) {
                for ((index, value) in notes.withIndex()) {
                    if (value.id == noteId)
                        return index
                }
            }
            return -1
        }

        operator fun get(index: Int): Note {
            return notes[index]
        }

        /**
         * The id set changes only when the replacement has a different id from the note it
         * replaces.
         */
        operator fun set(index: Int, value: Note) {
            val oldValue = notes[index]
            if (oldValue.id != value.id) {
                noteIds.remove(oldValue.id)
                noteIds.add(value.id)
            }
            notes[index] = value
        }

        fun addAll(notes: List<Note>) {
            this.notes.addAll(notes)
            noteIds.addAll(notes.map { it.id })
        }

        /**
         * Inserts the given note instead of the removed one, so a move also updates the row's
         * content. toIndex is applied after the removal.
         */
        fun move(note: Note, fromIndex: Int, toIndex: Int) {
            notes.removeAt(fromIndex)
            notes.add(toIndex, note)
        }

        fun clear() {
            notes.clear()
            noteIds.clear()
        }

        fun removeAt(index: Int) {
            val note = notes.removeAt(index)
            noteIds.remove(note.id)
        }

        operator fun contains(noteId: String): Boolean {
            return noteIds.contains(noteId)
        }
    }
}
