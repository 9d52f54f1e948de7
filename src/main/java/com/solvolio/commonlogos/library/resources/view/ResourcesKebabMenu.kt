/*
 * Shows a bottom sheet of bulk actions for a selection of library resources. The init block loads
 * the resource records and builds a ResourcesActionHandlers. For each of the four button groups,
 * it sets visibility from the matching check and wires every view the group references. Each
 * action ends in finish, which dismisses the sheet and leaves select mode. If no group ended up
 * visible, show calls finish and never displays the sheet.
 */
package com.solvolio.commonlogos.library.resources.view

import android.content.Context
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import com.solvolio.architecture.ExpandedBottomSheetDialog
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.databinding.LibraryItemsKebabMenuBinding
import com.solvolio.commonlogos.library.resources.presenter.LibrarySelectionPresenter
import com.solvolio.commonlogos.library.resources.presenter.ResourceDownloadPresenter
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet

class ResourcesKebabMenu(
    context: Context,
    isDownloadableMap: Map<String, Boolean>,
    isRemovableMap: Map<String, Boolean>,
    private val selectionPresenter: LibrarySelectionPresenter,
    downloadPresenter: ResourceDownloadPresenter
) : ExpandedBottomSheetDialog(context) {

    /**
     * This is set once at the end of init and read by show.
     */
    private var doNotShow = false

    init {
        val binding = LibraryItemsKebabMenuBinding.inflate(this.layoutInflater)
        setContentView(binding.root)

        // The records are looked up only for the keys of isDownloadableMap, so that map decides
        // which resources the sheet acts on.
        val infos = LogosServices.getLibraryCatalog().getResourceInfosForResourceIds(
            isDownloadableMap.keys.toList(), RESOURCE_FIELDS)
        var actionHandlers = ResourcesActionHandlers(
            infos,
            isDownloadableMap,
            isRemovableMap,
            downloadPresenter,
        )

        binding.downloadGroup.visibility = if (actionHandlers.isDownloadable()) VISIBLE else GONE
        // Each id a group references is resolved to a view, and ids with no view are dropped by
        // mapNotNull. Every view that remains gets the same listener, so a tap on any of them
        // triggers the action.
        binding.downloadGroup.referencedIds.toTypedArray().mapNotNull { id -> findViewById<View>(id) }.forEach {
            actionHandlers.setupDownloadButtonHandler(it) { finish() }
        }

        binding.removeGroup.visibility = if (actionHandlers.isRemovable()) VISIBLE else GONE
        binding.removeGroup.referencedIds.toTypedArray().mapNotNull { id -> findViewById<View>(id) }.forEach {
            actionHandlers.setupRemoveButtonHandler(it) { finish() }
        }

        binding.readLaterAddGroup.visibility = if (actionHandlers.isAddableToReadLater()) VISIBLE else GONE
        binding.readLaterAddGroup.referencedIds.toTypedArray().mapNotNull { id -> findViewById<View>(id) }.forEach {
            actionHandlers.setupAddToReadLaterButtonHandler(
                it,
                { selectionPresenter.afterAddToReadLater(it) },
                { finish() }
            )
        }

        binding.readLaterRemoveGroup.visibility = if (actionHandlers.isRemovableFromReadLater()) VISIBLE else GONE
        binding.readLaterRemoveGroup.referencedIds.toTypedArray().mapNotNull { id -> findViewById<View>(id) }.forEach {
            actionHandlers.setupRemoveFromReadLaterButtonHandler(it) { finish() }
        }

        // This must run after all four visibilities are set. For example, a selection with nothing
        // to download or remove and all items already in Read Later leaves only
        // readLaterRemoveGroup visible, so the sheet is still shown.
        doNotShow = binding.removeGroup.visibility != VISIBLE &&
                binding.downloadGroup.visibility != VISIBLE &&
                    binding.readLaterAddGroup.visibility != VISIBLE &&
                        binding.readLaterRemoveGroup.visibility != VISIBLE
    }

    override fun show() {
    // If there is some reason why all the button groups are GONE, do not bother showing, just finish.
        if (doNotShow) finish() else super.show()
    }

    /**
     * The sheet is dismissed before select mode is switched off on the presenter.
     */
    fun finish() {
        dismiss()
        selectionPresenter.setSelectMode(false)
    }

    companion object {
        /**
         * These are the fields requested from the library catalog for each selected resource.
         */
        val RESOURCE_FIELDS = ResourceFieldSet(
            ResourceField.RESOURCE_ID,
            ResourceField.VERSION,
            ResourceField.TITLE,
            ResourceField.ABBREVIATED_TITLE,
            ResourceField.USER_TAGS,
            ResourceField.AUTHORS,
            ResourceField.DOWNLOAD_STATE,
            ResourceField.TRAITS,
            ResourceField.CUSTOM_TITLE,
            ResourceField.CUSTOM_ABBREVIATED_TITLE,
            ResourceField.SUPPORTED_PLATFORMS,
        )
    }
}
