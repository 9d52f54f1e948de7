/*
 * Builds a bottom-sheet action menu for one library resource, looked up by id in the library
 * catalog. All work happens in init: the layout is inflated, the resource is fetched with a fixed
 * field set, and its cover, title and authors are shown. Each button group is then wired to a
 * ResourceActionHandlers instance, with callbacks that close the menu. If the lookup returns null,
 * the sheet shows the bare layout with no handlers attached. finish() dismisses the sheet and
 * leaves selection mode, and most actions close through it.
 */
package com.solvolio.commonlogos.library.resources.view

import android.content.Context
import android.view.View

import androidx.core.view.isVisible

import com.solvolio.architecture.ExpandedBottomSheetDialog
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString
import com.solvolio.commonlogos.databinding.LibraryItemKebabMenuBinding
import com.solvolio.commonlogos.library.resources.presenter.LibrarySelectionPresenter
import com.solvolio.commonlogos.library.resources.viewinterface.ILibraryParentFragment
import com.solvolio.digitallibrary.IResourceInfoUtility
import com.solvolio.digitallibrary.ReadingPlanManager
import com.solvolio.digitallibrary.ResourceField
import com.solvolio.digitallibrary.ResourceFieldSet
import com.solvolio.navigation.ScreenNavigator

/**
 * isDownloadable and isRemovable only set whether the download and remove groups are visible;
 * handlers are attached to those views either way.
 */
class ResourceKebabMenu(context: Context, val resourceId: String,
                        isDownloadable: Boolean, isRemovable: Boolean,
                        private val selectionPresenter: LibrarySelectionPresenter,
                        val parentFragment: ILibraryParentFragment)
                       : ExpandedBottomSheetDialog(context) {

    companion object {
        /**
         * Fields requested in the single catalog lookup made by init; the resource object passed
         * to the action handlers carries only what is fetched with this set.
         */
        val RESOURCE_FIELDS = ResourceFieldSet(ResourceField.RESOURCE_ID, ResourceField.VERSION,
            ResourceField.TITLE, ResourceField.ABBREVIATED_TITLE, ResourceField.TYPE,
            ResourceField.USER_TAGS, ResourceField.AUTHORS,
            ResourceField.DOWNLOAD_STATE, ResourceField.TRAITS, ResourceField.CUSTOM_TITLE,
            ResourceField.CUSTOM_ABBREVIATED_TITLE, ResourceField.SUPPORTED_PLATFORMS)
    }

    init {
        val binding = LibraryItemKebabMenuBinding.inflate(layoutInflater)
        // The content view must be set before the findViewById calls below; otherwise every lookup
        // returns null, filterNotNull drops it, and no button gets a handler.
        setContentView(binding.root)

        // Look up the resource we were passed to pull out the title, authors, etc.
        val resource = LogosServices.getLibraryCatalog().getResourceInfo(resourceId, RESOURCE_FIELDS)

        // Fill in all of the resource information to build up the popup
        if (resource != null) {
            binding.libraryInfoCover.setResourceAsync(resource)
            binding.libraryInfoTitle.text = IResourceInfoUtility.getBestTitle(resource)
            // Authors are joined with a semicolon, so ["A", "B"] shows "A; B" and an empty list
            // shows blank text.
            binding.libraryInfoDescription.text = resource.authors.joinToString("; ")

            val downloadPresenter = parentFragment.getDownloadPresenter()
            val actionHandlers = ResourceActionHandlers(resource,
                parentFragment, downloadPresenter, parentFragment.getResourcePresenter())

            actionHandlers.setupAudioButtonUI(binding.libraryInfoAudio)
            actionHandlers.setupAudioButtonHandler(binding.libraryInfoAudio) {
                // The audio action closes with dismiss() alone, so unlike the other actions it
                // leaves selection mode unchanged.
                dismiss() }

            val canAddToPlans = ReadingPlanManager.canCreateReadingPlanFor(resource.type)

            binding.startPlanGroup.isVisible = canAddToPlans
            if (canAddToPlans) {
                // referencedIds lists every view in the group, such as an icon and its label, so
                // each one gets the same handler and the whole row responds to taps.
                for (view in binding.startPlanGroup.referencedIds.map { findViewById<View>(it) }.filterNotNull()) {
                    actionHandlers.setupStartReadingPlanButtonHandler(view) { finish() }
                }
            }

            binding.downloadGroup.isVisible = isDownloadable
            for (view in binding.downloadGroup.referencedIds.map { findViewById<View>(it) }.filterNotNull()) {
                actionHandlers.setupDownloadButtonHandler(view) { finish() }
            }

            // Update for read-later
            val inReadLater = resource.isInReadLater
            // The label and the handler both use the same inReadLater flag, so a resource already
            // in read-later shows "remove" and its handler takes the remove path.
            binding.libraryInfoReadLaterText.text = getString(if (inReadLater) R.string.read_later_remove
                                                              else R.string.read_later_add)
            for (view in binding.readLaterGroup.referencedIds.map { findViewById<View>(it) }.filterNotNull()) {
                actionHandlers.setupReadLaterButtonHandler(view, inReadLater,
                    { selectionPresenter.afterAddToReadLater(1) }, { finish() })
            }

            // Remove Button
            binding.removeGroup.isVisible = isRemovable
            for (view in binding.removeGroup.referencedIds.map { findViewById<View>(it) }.filterNotNull()) {
                actionHandlers.setupRemoveButtonHandler(view) { finish() }
            }

            // Search
            for (view in binding.searchGroup.referencedIds.map { findViewById<View>(it) }.filterNotNull()) {
                actionHandlers.setupSearchButtonHandler(view) {
                    finish()
                    // The menu closes first, then the screen navigates back; the !! throws if no
                    // navigator is found for this context.
                    ScreenNavigator.get(context)!!.goBack()
                }
            }

            // About
            for (view in binding.aboutGroup.referencedIds.map { findViewById<View>(it) }.filterNotNull()) {
                actionHandlers.setupInfoButtonHandler(view) { finish() }
            }

            // Reading Progress
            actionHandlers.setupResetReadingProgressButtonUI(binding.resetReadingProgressGroup)
            for (view in binding.resetReadingProgressGroup.referencedIds.map { findViewById<View>(it) }.filterNotNull()) {
                actionHandlers.setupResetReadingProgressButtonHandler(view) { finish() }
            }
        }
    }

    /**
     * Performs the closing events of the kebab menu.
     *
     * Includes delegating to the [dialog][dismiss] to close the menu as well as turning off select mode on
     * [selectionPresenter].
     */
    fun finish() {
        dismiss()

        // Selection mode is only switched off when it is on, so closing from a normal,
        // non-selection state leaves the presenter untouched.
        if (selectionPresenter.isSelectMode()) {
            // Leave select mode once the menu has been used
            selectionPresenter.setSelectMode(false)
        }
    }
}
