/*
 * Turns rows of a library catalog cursor into list items that show each resource's cover, title,
 * authors, reading progress, download state and action buttons. Each bind reads the selection
 * presenter's select mode and wires the row one of two ways: normally, a click reports the
 * resource to the parent fragment, a long click starts select mode and the kebab button requests a
 * menu; in select mode, the checkbox and the row both toggle selection. Window attach and detach
 * events pass from the adapter to each holder's download progress updater.
 */
package com.solvolio.commonlogos.library.resources.view

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.solvolio.architecture.CursorRecyclerViewAdapter
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.databinding.LibraryItemBinding
import com.solvolio.commonlogos.library.resources.presenter.LibrarySelectionPresenter
import com.solvolio.commonlogos.library.resources.viewinterface.ILibraryParentFragment
import com.solvolio.commonlogos.view.ReadingProgressIndicator
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.LibraryCatalog
import com.solvolio.digitallibrary.ResourceInfo
import com.solvolio.utility.StringUtility

class LibraryItemAdapter(
    context: Context,
    private val libraryParentFragment: ILibraryParentFragment,
) : CursorRecyclerViewAdapter<LibraryItemAdapter.ViewHolder>(context, null) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * The presenter is fetched once, at construction, and then queried on every bind and every
     * click.
     */
    val selectionPresenter: LibrarySelectionPresenter = libraryParentFragment.getSelectionPresenter()

    // Chooses which reading progress indicator the rows use
    private val tabletMode: Boolean = context.resources.getBoolean(R.bool.library_enable_tablet_mode)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = LibraryItemBinding.inflate(inflater, parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, cursor: Cursor) {
        // Select mode is read at bind time, so a change of mode reaches a row only when that row
        // is bound again.
        val selectMode = selectionPresenter.isSelectMode()
        // Builds the row's resource from the cursor's current position, using the same field set
        // that the list fragment queries with.
        val info = LibraryCatalog.createResourceInfoFromRecord(cursor,
            LibraryResourceListFragment.RESOURCE_FIELDS)
        viewHolder.bind(info, selectMode)
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        super.onViewAttachedToWindow(holder)
        holder.onViewAttachedToWindow()
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.onViewDetachedFromWindow()
    }

    /**
     * Returns true even when select mode is already on, so the long click is consumed and nothing
     * else happens.
     */
    private inner class OnItemRowLongClickListener(private val m_resourceId: String) :
        View.OnLongClickListener {

        override fun onLongClick(v: View): Boolean {
            // A long click enters select mode and selects the item.
            if (!selectionPresenter.isSelectMode()) {
                selectionPresenter.setSelectMode(true)
                selectionPresenter.toggleSelect(m_resourceId)
            }
            return true
        }
    }

    private inner class OnItemRowClickListener(private val m_resourceId: String) :
        View.OnClickListener {

        override fun onClick(v: View) {
            // Only set on the row when not in select mode.
            libraryParentFragment.handleResourceSelected(m_resourceId, false)
        }
    }

    inner class ViewHolder(private val viewBinding: LibraryItemBinding) :
        RecyclerView.ViewHolder(viewBinding.root) {

        /**
         * Chosen once per holder: the circle indicator on tablet layouts, the small one otherwise.
         * Every later bind reuses that view.
         */
        private var readingProgress: ReadingProgressIndicator = if (tabletMode) {
            viewBinding.readingProgressIndicatorCircle
        } else {
            viewBinding.readingProgressIndicatorSmall
        }

        /**
         * Each holder owns one updater, and each bind points it at the new resource ID and this
         * row's views. Recycled holders therefore track the resource they currently show.
         */
        private val downloadProgressViewUpdater: DownloadProgressViewUpdater =
            DownloadProgressViewUpdater()

        fun bind(info: ResourceInfo, selectMode: Boolean) {
            val resourceId = info.resourceId
            downloadProgressViewUpdater.initialize(resourceId,
                viewBinding.libraryInfoDownloadProgress,
                viewBinding.libraryInfoDownload)
            viewBinding.libraryInfoCover.setResourceAsync(info)
            viewBinding.libraryInfoTitle.text = IResourceInfoUtility.getBestTitle(info)
            viewBinding.libraryInfoDescription.text = StringUtility.join(info.authors, "; ")
            readingProgress.setResource(info.resourceId, info.version)

            // Set visual and actions of the button handlers
            val actionHandlers: ResourceActionHandlers = ResourceActionHandlers(info,
                libraryParentFragment, libraryParentFragment.getDownloadPresenter(),
                libraryParentFragment.getResourcePresenter())

            // Set on every bind, so a recycled row always shows its progress indicator.
            readingProgress.visibility = View.VISIBLE

            val audioButton: ImageView = viewBinding.libraryInfoAudio
            actionHandlers.setupAudioButtonUI(audioButton)
            actionHandlers.setupAudioButtonHandler(audioButton)
            // Audio and download buttons are turned off, not hidden, while selecting; for example,
            // binding with selectMode true leaves them visible but inactive.
            audioButton.isEnabled = !selectMode

            val downloadButton: ImageView = viewBinding.libraryInfoDownload
            actionHandlers.setupDownloadButtonHandler(downloadButton)
            downloadButton.isEnabled = !selectMode
            if (!libraryParentFragment.showDownloadButton) {
                downloadButton.visibility = View.GONE
            }

            // The kebab menu is disabled in select mode.
            viewBinding.libraryItemKebabMenu.isEnabled = !selectMode

            // Determine if a custom button should be shown
            viewBinding.startReadingPlan.run {
                // The parent fragment decides, resource by resource, whether this button appears
                // and what a click on it does.
                visibility = if (libraryParentFragment.shouldShowCustomButton(info))
                    View.VISIBLE else View.GONE
                setOnClickListener { libraryParentFragment.customButtonClicked(info) }
            }

            if (!selectMode) {
                // Not select mode: single click selects, long click enters select mode,
                // kebab menu button shows menu.
                viewBinding.libraryItemKebabMenu.setOnClickListener {
                    // The menu is requested for a one-element list, which is the same shape a
                    // multi-item request would use.
                    libraryParentFragment.requestKebabMenu(listOf(resourceId))
                }
                viewBinding.libraryInfoRow.setOnClickListener(OnItemRowClickListener(resourceId))
                viewBinding.libraryInfoRow.setOnLongClickListener(
                    OnItemRowLongClickListener(resourceId))
                viewBinding.itemCheckbox.visibility = View.GONE
            } else {
                // Select mode: show checkmark, single click toggles selection,
                // long click does nothing special.
                viewBinding.itemCheckbox.visibility = View.VISIBLE
                viewBinding.itemCheckbox.isChecked = selectionPresenter.isSelected(resourceId)
                // One handler is shared by the checkbox and the row. After toggling, it reads the
                // state back from the presenter instead of flipping the checkbox itself. For
                // example, an unselected resource is toggled, isSelected returns true, and the box
                // becomes checked.
                val toggleHandler = View.OnClickListener {
                    selectionPresenter.toggleSelect(resourceId)
                    viewBinding.itemCheckbox.isChecked = selectionPresenter.isSelected(resourceId)
                }
                viewBinding.itemCheckbox.setOnClickListener(toggleHandler)
                viewBinding.libraryInfoRow.setOnClickListener(toggleHandler)
            }
        }

        /**
         * Called by the adapter when the row enters the window, so the updater reacts only while
         * the row is on screen.
         */
        fun onViewAttachedToWindow() {
            downloadProgressViewUpdater.onViewAttachedToWindow()
        }

        fun onViewDetachedFromWindow() {
            downloadProgressViewUpdater.onViewDetachedFromWindow()
        }
    }
}
