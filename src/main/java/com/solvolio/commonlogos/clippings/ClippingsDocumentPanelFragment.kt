/*
 * Shows a clippings document inside a document panel. It inflates a toolbar, a hint text, an
 * invalid-document text and a recycler inside a nested scroll view, then lets a
 * ClippingsDocumentPresenter drive them through the IClippingsDocumentView callbacks. A new
 * presenter is built each time document info changes. It is initialized at once when views are
 * interactive, and otherwise in onResume. Toolbar items lead to rename, favorites or display
 * settings, and onDestroy closes the presenter and cancels the adapter's jobs.
 */
package com.solvolio.commonlogos.clippings

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.architecture.RenameDocumentDialog
import com.solvolio.commonlogos.DocumentPanelFragment
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsActivity
import com.solvolio.commonlogos.SettingsToDisplay
import com.solvolio.commonlogos.TrackerUtility
import com.solvolio.commonlogos.reading.ReadingPanelKind
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.utility.android.ContextUtility
import com.solvolio.workspace.WorkspaceControlService

class ClippingsDocumentPanelFragment : DocumentPanelFragment(), IClippingsDocumentView {
    companion object {
        @JvmStatic fun newInstance(): ClippingsDocumentPanelFragment {
            return ClippingsDocumentPanelFragment()
        }
    }

    private var presenter: ClippingsDocumentPresenter? = null
    private var adapter: ClippingsAdapter? = null
    private lateinit var toolbar: Toolbar
    private lateinit var hintTextView: TextView
    private lateinit var invalidTextView: TextView
    private lateinit var clippingsScrollView: NestedScrollView
    private lateinit var clippingsRecyclerView: RecyclerView


    /**
     * Returns true for every click, including ids not matched below, so each toolbar click is
     * reported as handled.
     */
    private val menuItemListener = Toolbar.OnMenuItemClickListener { item ->
        when (item.itemId) {
            R.id.rename_document_title -> {
                renameClippingDocument()
            }
            R.id.add_to_favorites -> {
                addToFavorites()
            }
            R.id.documents_view_settings -> {
                TrackerUtility.sendEvent("Reading Action", "Display Settings")
                // Opens SettingsActivity with a SettingsToDisplay extra, stored under the key
                // "SettingsToDisplay", whose theme flag is true.
                val intent = Intent(activity, SettingsActivity::class.java).putExtra(
                    "SettingsToDisplay", SettingsToDisplay(
                        theme = true
                    )
                )
                startActivity(intent)
            }
        }
        true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        TrackerUtility.sendView("/documents/clippings", documentId)
        val view = inflater.inflate(R.layout.clippings_document, container, false)
        // The safe call skips hiding the parent's reading action bar when it is null.
        parent.readingActionBar?.setVisibility(View.GONE)
        toolbar = view.findViewById(R.id.toolbar)
        // Removing the navigation icon leaves the toolbar with no up button.
        toolbar.navigationIcon = null

        hintTextView = view.findViewById(R.id.hint_text)
        invalidTextView = view.findViewById(R.id.invalid_text)

        // Find views
        clippingsScrollView = view.findViewById(R.id.clippings_scroll_view)
        clippingsRecyclerView = view.findViewById(R.id.clippings_recycler)


        // Set the layout manager
        clippingsRecyclerView.layoutManager = LinearLayoutManager(context)

        // Set the touch listener for the NestedScrollView
        clippingsScrollView.setOnTouchListener(WorkspaceControlService.createTouchListener( requireContext(), true, true))

        return view
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebinds every row so it is drawn again under the new configuration. Nothing happens
        // until setAdapter has supplied an adapter.
        adapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
        // The presenter is still null if document info has not arrived yet. In that case
        // onDocumentInfoChanged initializes it later.
        presenter?.initialize()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.close()
        adapter?.cancelJobs()
    }

    override fun onCreatePaneOptionsMenu() {
        // The toolbar is a lateinit set only in onCreateView, so it must not be touched before a
        // view exists.
        if (view == null) {
            return
        }

        // Clearing the menu before inflating keeps repeated calls, such as the one from
        // onDocumentInvalidated, from duplicating items.
        toolbar.menu.clear()
        MenuInflater(context).inflate(R.menu.documents_toolbar_menu, toolbar.menu)

        // One filter, taken from the theme's menuItemIconTintColor attribute, tints all three
        // icons.
        val menuItemColorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            ContextUtility.obtainStyledColorAttribute(
                requireContext(), R.attr.menuItemIconTintColor
            ), BlendModeCompat.SRC_ATOP
        )

        var menuItem = toolbar.menu.findItem(R.id.rename_document_title)
        // isDocumentTitleEditable always returns true here, so rename is enabled exactly when
        // m_documentValid is true.
        menuItem.isEnabled = m_documentValid && isDocumentTitleEditable()
        menuItem.icon.colorFilter = menuItemColorFilter

        menuItem = toolbar.menu.findItem(R.id.add_to_favorites)
        // Favorites depends only on document validity. The settings item below is never disabled.
        menuItem.isEnabled = m_documentValid
        menuItem.icon.colorFilter = menuItemColorFilter
        menuItem = toolbar.menu.findItem(R.id.documents_view_settings)
        menuItem.icon.colorFilter = menuItemColorFilter

        toolbar.setOnMenuItemClickListener(menuItemListener)
    }

    override fun openEditDialog(fragment: DialogFragment) {
        fragment.show(childFragmentManager, null)
    }

    // IClippingsDocumentView interface
    override fun setAdapter(adapter: ClippingsAdapter?) {
        this.adapter = adapter
        // Passing null detaches the recycler from any adapter.
        clippingsRecyclerView.adapter = this.adapter
    }

    override fun setDocumentTitle(title: String) {
        toolbar.title = title
    }

    override fun showHintText(show: Boolean) {
        hintTextView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun showRecyclerView(show: Boolean) {
        clippingsRecyclerView.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun goToScreen(panelArgs: ReadingFeatureArguments) {
        parent.makePendingRequest(panelArgs)
    }

    override fun closeDocumentPanel(documentId: String?) {
        // The !! throws NullPointerException if the presenter passes a null id.
        super.closeDocumentPanel(documentId!!)
    }

    // DocumentPanelFragment ways in which we must be different
    override fun getLocalizedDocumentKind(): String {
        return getString(R.string.clippings)
    }

    override fun onDocumentInfoChanged() {
        if (documentInfo != null) {
            // Throws IllegalStateException for any document whose kind name is not "Clippings",
            // before any presenter is built.
            if (documentInfo!!.documentKind.name != "Clippings") {
                throw IllegalStateException(
                    "ClippingsDocumPanelFrag: documentInfo should not be null"
                )
            }

            // A fresh presenter bound to this view is made for each info change.
            presenter = ClippingsDocumentPresenter(this, documentInfo!!)
            // When the views are not yet interactive, onResume performs the initialize instead.
            if (m_viewsInteractive) {
                presenter?.initialize()
            }
        }
    }

    override fun onDocumentChanged() {
        if (documentInfo != null) {
            if (documentInfo!!.documentKind.name != "Clippings") {
                throw IllegalStateException(
                    "ClippingsDocumPanelFrag: documentInfo should not be null"
                )
            }

            // Passes the changed info to the current presenter. This does nothing if no presenter
            // exists yet.
            presenter?.updateDocumentInfo(documentInfo!!)
        }
    }

    override fun onDocumentInvalidated() {
        // The hint is set to INVISIBLE, so it keeps its layout space. The menu is then rebuilt so
        // rename and favorites follow m_documentValid.
        invalidTextView.visibility = View.VISIBLE
        hintTextView.visibility = View.INVISIBLE
        onCreatePaneOptionsMenu()
    }

    override fun setDocumentTitleCore(newTitle: String) {
        presenter?.setDocumentTitleCore(newTitle)
    }

    private fun renameClippingDocument() {
        // The dialog opens prefilled with the current toolbar title. A confirmed title goes
        // through setDocumentTitleCore to the presenter, which is skipped if no presenter exists.
        RenameDocumentDialog(context).createPopupDialog(
            getString(R.string.clipping_rename),
            toolbar.title.toString()
        ) { newTitle ->
            setDocumentTitleCore(newTitle)
        }
    }

    override fun getReadingPanelKind(): ReadingPanelKind = ReadingPanelKind.CLIPPINGS_DOCUMENT
    override fun isDocumentTitleEditable(): Boolean = true



}
