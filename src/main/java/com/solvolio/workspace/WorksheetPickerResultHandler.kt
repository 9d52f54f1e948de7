package com.solvolio.workspace

import com.solvolio.navigation.AppCommand
import com.solvolio.utility.ParametersDictionary
import com.solvolio.workspace.model.Worksheet
import com.solvolio.workspace.model.WorkspaceManager

/**
 * Handles the result from the picker for a worksheet section.
 * Replaces the section at the given index with the picked one and marks the ViewHolder as having a new section selected.
 * @param editorAdapter: WorkspaceEditorWorksheetAdapter for this editor
 * @param targetWorksheet: Worksheet that needs to change sections
 * @param sectionIndex: index of the section to replace
 * @param viewHolder: WorksheetViewHolder to update
 */
internal class WorksheetPickerResultHandler
(
    private val editorAdapter: WorkspaceEditorWorksheetAdapter,
    private val targetWorksheet: Worksheet,
    private val sectionIndex: Int,
    private val viewHolder: WorkspaceEditorWorksheetAdapter.WorksheetViewHolder
)
    : (Any) -> Unit
{
    // Closes the picker, then swaps the section at sectionIndex for the picked reference.
    override fun invoke(result: Any)
    {
        // Get rid of the picker
        editorAdapter.screenNavigator?.goBack()

        // Check whether this is a command or just a raw string
        val newPassageReference = when (result)
        {
            is String -> result
            is ParametersDictionary -> result.toString()
            is AppCommand -> result.save().toString()
            else -> null
        }

        // Results of any other type give null, leaving the worksheet unchanged.
        if (newPassageReference != null)
        {
            // Replace in the Sections list
            targetWorksheet.sections.removeAt(sectionIndex)
            WorkspaceManager.addWorksheetSection(targetWorksheet, sectionIndex, newPassageReference)

            // The flag is set before notifyDataSetChanged so the rebind sees it.
            viewHolder.newSectionSelected = true
            editorAdapter.notifyDataSetChanged()
        }
    }
}
