package com.solvolio.commonlogos.library.resources.view

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.google.common.collect.Lists
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.onboarding.OnboardingDialogUtility
import com.solvolio.digitallibrary.CommonResourceType

class LibraryFragment : LibraryFragmentBase() {

    override val screenName: String = "LibraryFragment"

    override val isShowShoppingCart: Boolean
        get() = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The toolbar lookup runs only once; when a toolbar is already set, the search is skipped
        // and the base class setup still runs below.
        if (!isToolbarInitialized()) {
            var current: Any? = view
            // Walk up the View hierarchy of container views to find Toolbar
            var toolbar: Toolbar? = null

            // In a dialog the fragment's own layout carries the toolbar, so it is tried first and
            // the parent walk is skipped when found.
            if (showsDialog) {
                toolbar = view.findViewById(R.id.dialog_toolbar)
            }

            // Each step searches the current container's subtree and then moves to its parent, so
            // the nearest enclosing toolbar wins; the loop ends at the root, whose parent is not a
            // View.
            while (toolbar == null && current != null) {
                toolbar = (current as? ViewGroup)?.findViewById(R.id.toolbar)
                current = (current as? View)?.parent
            }

            if (toolbar != null) {
                setToolbar(toolbar)
            } else {
                Log.w("LibraryFragment", "Toolbar not found")
            }
        }

        // The toolbar is set before the base class setup runs.
        super.onViewCreated(view, savedInstanceState)
    }

    companion object {
        /**
         * Creates a new instance of [LibraryFragment] with the specified arguments.
         *
         * This function creates a new [LibraryFragment] instance and sets the provided arguments in
         * a new [Bundle] object, which is then set as the fragment's arguments.
         *
         * @param showAsPicker Whether to show the fragment in picker mode.
         * @param showAsDialog Whether to show the fragment in a dialog.
         * @param resourceTypes List of [CommonResourceType] to filter the resources by.
         * @param trackerPage String containing the tracker page information.
         * @param requestCode Request code to be bundled up with the result.
         * @return An instance of [LibraryFragment] with the specified arguments set.
         *
         */
        fun newLibraryInstance(
            showAsPicker: Boolean = false,
            showAsDialog: Boolean = false,
            resourceTypes: List<CommonResourceType> = emptyList(),
            trackerPage: String? = "/library",
            requestCode: String? = null,
        ): LibraryFragment {
            val args = Bundle()
            args.putBoolean("LibraryFragment.ShowAsPicker", showAsPicker)
            args.putBoolean("LibraryFragment.ShowAsDialog", showAsDialog)
            // A null tracker page leaves the key out of the bundle instead of storing null.
            trackerPage?.let {
                args.putString("TrackerPage", it)
            }

            // An empty list writes no resource-types key at all, so readers see a missing key
            // rather than an empty list.
            if (resourceTypes.isNotEmpty()) {
                val resourceTypesStringList =
                    resourceTypes.map { it.toString() }
                args.putStringArrayList(
                    "LibraryFragment.ResourceTypes",
                    Lists.newArrayList(resourceTypesStringList)
                )
            }
            requestCode?.let {
                args.putString("RequestCode", it)
            }
            val fragment = LibraryFragment()
            fragment.arguments = args
            return fragment
        }

        @Suppress("unused")
        fun getSelectedResourceId(bundle: Bundle): String? {
            // Reads the selected resource ID from a result bundle under the "Result" key; returns
            // null when the key is absent.
            return bundle.getString("Result")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (OnboardingDialogUtility.canShowOnboardingForFeature(
                "Library",
                CommonLogosServices.getProductConfiguration()
            )
        ) {
            val title = resources.getString(R.string.onboarding_library_title)
            val body = resources.getString(R.string.onboarding_library_body)
            OnboardingDialogUtility.showOnboardingDialog(childFragmentManager,
                "Library",
                R.drawable.ic_onboarding_library,
                title, body)
        }
        // Search-in-books suggestions are turned on only when the fragment is not shown as a
        // dialog.
        if (!showsDialog)
            enableSuggestSearchInBooks()
    }
}
