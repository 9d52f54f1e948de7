/*
 * Routes a click on one worksheet section to its view holder. The constructor captures the
 * worksheet, section and adapter position when the listener is created, and onClick passes exactly
 * those captured values to the holder's onWorksheetClick.
 */
package com.solvolio.workspace;

import android.view.View;

import com.solvolio.workspace.model.Worksheet;
import com.solvolio.workspace.model.WorksheetSection;

// Click listener for a worksheet section; forwards to WorksheetViewHolder with the captured state.
public final class WorksheetClickListener implements View.OnClickListener
{
    public final WorkspaceEditorWorksheetAdapter adapter;
    public final Worksheet worksheet;
    public final WorksheetSection section;
    public final WorkspaceEditorWorksheetAdapter.WorksheetViewHolder holder;
    /**
     * Fixed at construction, so if the list shifts after this listener was made, a click still
     * reports this earlier position.
     */
    public final int position;

    public WorksheetClickListener(WorkspaceEditorWorksheetAdapter inAdapter, Worksheet inWorksheet, WorksheetSection inSection, WorkspaceEditorWorksheetAdapter.WorksheetViewHolder inHolder, int inPosition){
        adapter = inAdapter;
        worksheet = inWorksheet;
        section = inSection;
        holder = inHolder;
        position = inPosition;
    }

    @Override
    public final void onClick(View v) {
        holder.onWorksheetClick(worksheet, section, position);
    }
}
