/*
 * Lets the user pick an indicator icon and a color for one note from two grids, then reports the
 * choice to the parent fragment. onCreateView wires the toolbar and back handling, then asks an
 * IconPresenter built around this fragment to load the note by id. setUpStyle, the INoteStyle
 * callback, builds both grid adapters and records the starting indicator and color. The adapters'
 * click callbacks update the pending values, and the toolbar's done item compares them with the
 * starting ones. setUpStyle must run before any click or done press, since the adapters and style
 * fields are first assigned there.
 */
package com.solvolio.notes.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import androidx.appcompat.widget.Toolbar
import com.lansavio.notesapi.v1.models.NoteColor
import com.lansavio.notesapi.v1.models.NoteIndicator
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.R
import com.solvolio.notes.model.NoteColorResource
import com.solvolio.notes.model.NoteIcon
import com.solvolio.notes.model.NoteIconResource
import com.solvolio.notes.model.NoteIconStyle
import com.solvolio.notes.viewinterface.IColorClickListener
import com.solvolio.notes.viewinterface.IIconClickListener
import com.solvolio.notes.viewinterface.INoteStyle
import com.solvolio.notes.viewinterface.INotesParentFragment
import com.solvolio.notes.viewpresenter.IconPresenter
import com.solvolio.workspace.WorkspaceAnimationFragment

class NoteStyleFragment : WorkspaceAnimationFragment(), IColorClickListener, IIconClickListener, INoteStyle {
    companion object {
        @JvmStatic
        fun newInstance(noteId: String?, fragmentTitle: String) : NoteStyleFragment {
            val arguments = Bundle()
            // NoteId is stored only for a non-null, non-empty id, so onCreateView treats a missing
            // key as the empty id.
            if (!noteId.isNullOrEmpty()) {
                arguments.putString("NoteId", noteId)
            }
            arguments.putString("FragmentTitle", fragmentTitle)
            val fragment = NoteStyleFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    private lateinit var toolbar: Toolbar
    private lateinit var iconAdapter: IconShapeAdapter
    private lateinit var colorAdapter: IconColorAdapter
    private lateinit var iconGrid : GridView
    private lateinit var iconColorGrid : GridView
    private lateinit var presenter: IconPresenter
    private lateinit var noteId : String
    private lateinit var fragmentTitle: String
    private lateinit var newNoteIndicator: NoteIndicator
    private lateinit var newNoteColor: NoteColor
    private lateinit var initialNoteIndicator: NoteIndicator
    private lateinit var initialNoteColor: NoteColor

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.note_icon_styles, container, false)
        presenter = IconPresenter(this)
        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { goToPreviousScreen() }
        // Without a NoteId argument the id becomes "", and that value is passed unchanged to
        // presenter.loadNote.
        noteId = if (requireArguments().containsKey("NoteId"))
            requireArguments().getString("NoteId")!!
        else
            ""
        fragmentTitle = requireArguments().getString("FragmentTitle")!!
        setUpToolbar(fragmentTitle)
        val backButtonLifecycleObserver = BackButtonLifecycleObserver(
            activity,
            { true }, {
            var didHandleBackButton = false
            val parentFragment = parentFragment
            if (parentFragment is INotesParentFragment && parentFragment.currentlyVisible()) {
                goToPreviousScreen()
                didHandleBackButton = true
            }
            didHandleBackButton
        })
        lifecycle.addObserver(backButtonLifecycleObserver)
        iconGrid = view.findViewById(R.id.icon_grid)
        iconColorGrid = view.findViewById(R.id.icon_color_grid)
        // Runs after both grids are found because setUpStyle assigns its adapters to them.
        presenter.loadNote(noteId)
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.cancelJobs()
    }

    override fun onColorClick(noteColorResource: NoteColorResource) {
        colorAdapter.setBackgroundSelected(noteColorResource)
        // Picking a color also recolors every icon shape, with NoteIcon deciding whether the
        // foreground should be light for that color; only the pending color changes.
        val lightColor = NoteIcon.useLightForegroundColor(noteColorResource.noteColor)
        iconAdapter.changeIconColor(noteColorResource.colorResource, lightColor)
        newNoteColor = noteColorResource.noteColor
    }

    override fun onIconClicked(noteiconResource: NoteIconResource) {
        iconAdapter.setBackgroundSelected(noteiconResource)
        newNoteIndicator = noteiconResource.noteIndicator
    }

    override fun setUpStyle(noteIconStyle: NoteIconStyle) {
        val colors =  NoteIcon.getColorResourcesInShadeOrder()
        colorAdapter = IconColorAdapter(colors, this)
        // The color grid lists all shades in shade order, while the icon grid lists only the icons
        // for the note's current color.
        colorAdapter.setBackgroundSelected(noteIconStyle.color)
        iconColorGrid.adapter = colorAdapter
        val currentIcons = NoteIcon.getIndicatorIconResources(noteIconStyle.color)
        iconAdapter = IconShapeAdapter(currentIcons, this)
        iconAdapter.setNoteIcon(noteIconStyle.indicator)
        iconGrid.adapter = iconAdapter
        initialNoteIndicator = noteIconStyle.indicator
        initialNoteColor = noteIconStyle.color
        // Pending values start equal to the initial ones, so pressing done with no clicks only
        // closes the modal.
        newNoteIndicator = initialNoteIndicator
        newNoteColor = initialNoteColor
    }

    private fun goToPreviousScreen() {
        val parentFragment = parentFragment
        if (parentFragment is INotesParentFragment) {
            parentFragment.closeModal()
        }
    }

    private fun setUpToolbar(title : String) {
        toolbar.title = title
        val menu = toolbar.menu
        menu.clear()
        MenuInflater(context).inflate(R.menu.set_note_icon_toolbar, menu)
        // Consumes every menu click, but only the done item acts.
        toolbar.setOnMenuItemClickListener { x: MenuItem ->
            if(x.itemId == R.id.note_style_done)
                goBackWithNewStyle()
            true
        }
    }

    private fun goBackWithNewStyle() {
        // If neither the indicator nor the color changed, the modal just closes. Otherwise the
        // parent receives both pending values through newNoteIconStyle, and this method does not
        // close anything itself.
        if (initialNoteIndicator == newNoteIndicator && initialNoteColor == newNoteColor) {
            goToPreviousScreen()
            return
        }
        val parentFragment = parentFragment as INotesParentFragment
        parentFragment.newNoteIconStyle(newNoteIndicator, newNoteColor)
    }
}
