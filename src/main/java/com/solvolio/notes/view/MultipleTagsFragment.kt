/*
 * Edits tags across several selected notes at once, building on TagsFragment, which supplies
 * flexbox, presenter and tagsApplied. initialization stacks the chips in a column, reads the
 * selected IDs from the arguments and loads their tags. Every add, create and remove passes the
 * whole ID list to the presenter. Removing a chip asks for confirmation first, while applying a
 * chip's tag to all notes updates its count at once.
 */
package com.solvolio.notes.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.lansavio.notesapi.v1.models.NoteTagDto
import com.google.android.flexbox.FlexDirection
import com.solvolio.architecture.facetfilter.view.TagsChipView
import com.solvolio.commonlogos.R
import com.solvolio.notes.model.ChipNoteTag
import com.solvolio.notes.model.NoteTagCount

private const val NOTE_IDS_LIST = "NoteIds"
private const val FRAGMENT_TITLE = "FragmentTitle"

class MultipleTagsFragment : TagsFragment() {

    companion object {

        @JvmStatic
        fun newInstance(selectedIds: List<String>, fragmentTitle: String): MultipleTagsFragment {
            val multipleTagsFrg = MultipleTagsFragment()


            multipleTagsFrg.arguments = Bundle().apply {
                putStringArrayList(NOTE_IDS_LIST, ArrayList(selectedIds))
                putString(FRAGMENT_TITLE, fragmentTitle)
            }

            return multipleTagsFrg

        }
    }

    private lateinit var noteIds: List<String>

    override fun initialization() {
        // A column direction puts each chip on its own row.
        flexbox.flexDirection = FlexDirection.COLUMN
        // The first lambda handles chip removal and the second handles applying the chip's tag to
        // every selected note.
        tagsApplied = TagsChipView(flexbox,
                { chipNoteTag, chipView -> onChipRemoved(chipNoteTag.noteTag, chipView) },
                { chipNoteTag, chipView -> onApplyTagToAllNotes(chipNoteTag, chipView) }, context)
        // noteIds is lateinit, so addTag, createTag and the chip callbacks throw if they run
        // before this line.
        noteIds = requireArguments().getStringArrayList(NOTE_IDS_LIST)!!
        presenter.loadNoteTags(noteIds)
    }

    // Adds an existing tag to all selected notes.
    override fun addTag(noteTagCount: NoteTagCount) {
        presenter.addTag(noteIds, noteTagCount)
    }

    // Creates a new tag on all selected notes.
    override fun createTag(tagText: String) {
        presenter.createTag(noteIds, tagText)
    }

    private fun onChipRemoved(noteTag: NoteTagDto, chipView: View) {
        // Because the dialog cannot be cancelled, the user must pick a button. Only the yes button
        // removes the chip and the tag from all notes.
        val alertDialog = AlertDialog.Builder(requireContext())
        alertDialog.setTitle(R.string.notes_tags_confirm_removing_title)
        alertDialog.setMessage(R.string.notes_tags_confirm_removing_message)
        alertDialog.setCancelable(false)
        alertDialog.setPositiveButton(R.string.dialog_yes_button_caption) { _, _ ->
            flexbox.removeView(chipView)
            presenter.removeTag(noteIds, noteTag)

        }
        alertDialog.setNegativeButton(R.string.dialog_no_button_caption) { _, _ ->
            // Nothing happens
        }

        alertDialog.show()
    }

    private fun onApplyTagToAllNotes(noteTag: ChipNoteTag, chipView: View) {
        presenter.addTag(noteIds, noteTag.noteTag)
        // The count is set locally without waiting for the presenter. For example, with 3 selected
        // notes the chip shows "3".
        chipView.findViewById<TextView>(R.id.chip_count).text = noteIds.size.toString()
    }
}
