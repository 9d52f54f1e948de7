/*
 * Result screen of the reference scanner, inflated from XML and driven by a presenter it creates
 * itself. The presenter gets this view plus a save-as-passage-list view whose progress callback is
 * this view's progressBarVisible. onFinishInflate binds the child views and routes sort, mode,
 * save, rescan and toolbar clicks to the presenter or to settings. The presenter pushes results
 * back through setAdapter, setPassagesCount, setImage, setListMode and goToScreen. Detaching from
 * the window cancels the presenter's jobs.
 */
package com.solvolio.referencescanner.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MenuInflater
import android.view.View
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.lansavio.passagelistsapi.models.SortOrder
import com.solvolio.architecture.popup.PopupAction
import com.solvolio.architecture.popup.PopupMenu
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SettingsActivity
import com.solvolio.commonlogos.SettingsToDisplay
import com.solvolio.commonlogos.app.AnimationState
import com.solvolio.commonlogos.app.IAnimationControl
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.passagelists.presenter.PassageListPresenter
import com.solvolio.commonlogos.passagelists.view.PassageListAdapter
import com.solvolio.commonlogos.passagelists.view.SaveAsPassageListView
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.referencescanner.presenter.ReferenceScannerResultPresenter
import com.solvolio.referencescanner.viewinterface.IReferenceScannerResultView
import com.solvolio.workspace.WorkspaceEditorScreen
import com.solvolio.workspace.model.WorkspaceManager

class ReferenceScannerResultView : ConstraintLayout, IReferenceScannerResultView {
    /**
     * These initializers run during construction, before onFinishInflate binds progressBar. A
     * progress callback made that early would hit an uninitialized lateinit and throw.
     */
    val saveAsPassageListView: SaveAsPassageListView = SaveAsPassageListView(context, ::progressBarVisible)
    val presenter: ReferenceScannerResultPresenter = ReferenceScannerResultPresenter(this, saveAsPassageListView)

    private lateinit var toolbar: Toolbar
    private lateinit var expandableListView: ExpandableListView
    private lateinit var progressBar: ProgressBar
    private lateinit var scannedImage: ImageView
    private lateinit var passagesCountTextView: TextView
    private lateinit var sortButton: ImageView
    private lateinit var modeButton: ImageView
    private lateinit var rescanButton: Button
    private lateinit var saveButton: Button
    private var adapter: PassageListAdapter? = null

    /**
     * Layout inflation calls this two-argument constructor, which delegates with a default style
     * attribute of 0.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()

        toolbar = findViewById(R.id.toolbar)
        scannedImage = findViewById(R.id.imageView)
        saveButton = findViewById(R.id.saveButton)
        rescanButton = findViewById(R.id.rescanButton)
        passagesCountTextView = findViewById(R.id.passagesCount)
        sortButton = findViewById(R.id.sortButton)
        modeButton = findViewById(R.id.modeButton)
        expandableListView = findViewById(R.id.searchResultsList)
        progressBar = findViewById(R.id.progressBar)

        toolbar.setTitle(R.string.reference_scanner)
        toolbar.setNavigationIcon(null)
        // Runs only after the toolbar is bound above, because the menu setup reads toolbar.menu.
        onCreateOptionsMenu()

        // Clips the scanned bitmap to the outline of the view's background shape instead of
        // drawing over its corners.
        scannedImage.clipToOutline = true

        val popupMenu = PopupMenu(getActions(), context)
        // The popup receives a lambda rather than a value, so the presenter's current sort is read
        // whenever the popup calls it, not once here.
        popupMenu.showOnClicked(sortButton) { presenter.getSelectedSort() }
        modeButton.setOnClickListener { presenter.onModeClicked() }
        saveButton.setOnClickListener { presenter.onSaveClicked() }
        rescanButton.setOnClickListener {
            // If no navigator is found for this context, the rescan click does nothing.
            ScreenNavigator.get(context)?.let {
                presenter.onRescanClicked(
                    it
                )
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Jobs are cancelled before the superclass detaches, so running presenter work stops while
        // this view is leaving the window.
        presenter.cancelJobs()
        super.onDetachedFromWindow()
    }

    /**
     * The adapter is also kept for the sort actions and for the list-mode refresh. Until this
     * first call it is null, and those paths do nothing.
     */
    override fun setAdapter(adapter: PassageListAdapter) {
        this.adapter = adapter

        expandableListView.setAdapter(adapter)
        // Treat a group click as a passage click and consume it so the group doesn't expand
        expandableListView.setOnGroupClickListener { _, view, groupPosition, _ ->
            this.adapter?.onPassageClicked(view, groupPosition, 0)
            return@setOnGroupClickListener true
        }
    }

    override fun setPassagesCount(numReferences: Int) {
        passagesCountTextView.text = numReferences.toString()
    }

    override fun setImage(bitmap: Bitmap) {
        scannedImage.setImageBitmap(bitmap)
    }

    override val imageHeight: Float get() {
        return resources.getDimension(R.dimen.reference_scanner_image_preview_height)
    }

    /**
     * Each action hands the adapter's current items and the chosen order to the presenter. Before
     * an adapter is set, choosing an action has no effect.
     */
    private fun getActions(): List<PopupAction> {
        return listOf(
            PopupAction(getString(R.string.reference_scanner_sort_by_scanned_order)) {
                adapter?.let { presenter.onSortClicked(SortOrder.NONE, it.items) }
            },
            PopupAction(getString(R.string.reference_scanner_sort_by_reference)) {
                adapter?.let { presenter.onSortClicked(SortOrder.REFERENCE, it.items) }
            }
        )
    }

    /**
     * The hosting context must implement IAnimationControl, or the cast throws. The animation
     * state is set before navigating to the editor and reset to FROM_EDITOR after the delay.
     */
    override fun goToScreen(worksheetIndex: Int, settings: String) {
        val animationControl = context as IAnimationControl
        // An index of -1 adds a new worksheet from the settings string. Any other index selects
        // that existing worksheet after the reference position is written into the settings.
        if(worksheetIndex == -1){
            animationControl.animationState = AnimationState.FROM_WORKSPACE_ADD
            ScreenNavigator.get(context)?.buildNavigation(WorkspaceEditorScreen())?.go()
            val handler = Handler(Looper.getMainLooper())
            // The workspace change waits 485 ms after navigation starts, so it happens once the
            // editor screen is shown.
            handler.postDelayed({
                WorkspaceManager.addWorksheet(settings)
                animationControl.animationState = AnimationState.FROM_EDITOR
            }, 485L)
        }else{
            animationControl.animationState = AnimationState.FROM_WORKSPACE_SCROLL
            presenter.updateReferencePositionInSettings(settings)
            ScreenNavigator.get(context)?.buildNavigation(WorkspaceEditorScreen())?.go()
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                WorkspaceManager.setSelectedWorksheet(worksheetIndex)
                animationControl.animationState = AnimationState.FROM_EDITOR
            }, 485L)
        }
    }

    /**
     * GONE rather than INVISIBLE, so the hidden bar takes no layout space.
     */
    override fun progressBarVisible(visible: Boolean){
        progressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setListMode(mode: PassageListPresenter.PassageListMode) {
        // The icon follows presenter.isCompact(): the compact icon when it returns true, the
        // medium icon otherwise.
        val isCompact = presenter.isCompact()
        if (isCompact){
            modeButton.setImageDrawable(context.getDrawable(R.drawable.ic_view_compact))
        }else{
            modeButton.setImageDrawable(context.getDrawable(R.drawable.ic_view_medium_alt))
        }
        // Redraws the rows so they use the new mode. Before an adapter exists this is skipped.
        adapter?.notifyDataSetChanged()
    }

    private val menuItemListener = Toolbar.OnMenuItemClickListener { item ->
        when (item.itemId) {
            // Only the settings item acts; it opens SettingsActivity with a SettingsToDisplay
            // extra.
            R.id.reference_scanner_result_view_settings -> context.startActivity(
                Intent(context, SettingsActivity::class.java).putExtra(
                    "SettingsToDisplay",
                    SettingsToDisplay(true, true, true)
                )
            )
            else -> {}
        }
        // Returning true marks every menu click as handled, including items that match no branch.
        true
    }

    private fun onCreateOptionsMenu() {
        val menu = toolbar.menu
        // Clearing first keeps repeated calls from adding the menu items twice.
        menu.clear()
        val menuInflater = MenuInflater(context)
        menuInflater.inflate(R.menu.reference_scanner_result_toolbar_menu, menu)
        val settings = menu.findItem(R.id.reference_scanner_result_view_settings)
        val color = ContextCompat.getColor(context, R.color.editor_item_icon_tint_color)
        // MODULATE multiplies the icon's colors by the tint color, so the icon takes the editor's
        // icon tint.
        settings.icon.colorFilter = BlendModeColorFilterCompat
            .createBlendModeColorFilterCompat(color, BlendModeCompat.MODULATE)
        toolbar.setOnMenuItemClickListener(menuItemListener)
    }
}
