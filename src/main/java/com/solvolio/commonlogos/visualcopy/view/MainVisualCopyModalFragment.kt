/*
 * Shows a modal screen that reads its arguments into VisualCopyData, sends toolbar and back-button
 * presses to ScreenNavigator, and hosts child screens in one container. After the view is created
 * it shows the media list; goToMediaItem replaces the list with an item screen on the back stack,
 * and goToMediaList pops that entry back off. Child screens get the shared data and toolbar
 * through the getters, which need onCreateView to have run first.
 */
package com.solvolio.commonlogos.visualcopy.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.visualcopy.model.VisualCopyData
import com.solvolio.commonlogos.visualcopy.viewinterface.IVisualCopyParentFragment
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.workspace.WorkspaceAnimationFragment

/**
 * A modal fragment that shows the media screens together.
 */
class MainVisualCopyModalFragment : WorkspaceAnimationFragment(), IVisualCopyParentFragment {

    private lateinit var visualCopyData: VisualCopyData
    private lateinit var toolbar: Toolbar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.visual_copy_main, container, false)

        // The three strings may be null when arguments or keys are missing, while IsBible falls
        // back to false.
        visualCopyData = VisualCopyData(arguments?.getString("ResourceId"),
            arguments?.getString("SelectedText"),
            arguments?.getString("DataTypeReference"),
            arguments?.getBoolean("IsBible") ?: false)

        toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener { ScreenNavigator.get(context)?.goBack() }

        // Setup to handle the back button
        val backButtonLifecycleObserver = BackButtonLifecycleObserver(activity) { goBack() }
        // The observer is tied to this fragment's view lifecycle, so the back handling stops when the
        // view does.
        viewLifecycleOwner.lifecycle.addObserver(backButtonLifecycleObserver)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        goToMediaList()
    }

    override fun goBack() {
        ScreenNavigator.get(context)?.goBack()
    }

    override fun goToMediaItem() {
        // The back stack name must match the one goToMediaList checks; otherwise it would not pop,
        // and since the container is full it would do nothing.
        val mediaItemFragment = MediaItemFragment.newInstance("MediaItemFragment")
        childFragmentManager.beginTransaction()
            .replace(R.id.visual_copy_fragment_container, mediaItemFragment)
            .addToBackStack("MediaItemFragment")
            .commit()
    }

    override fun goToMediaList() {
        //Only go to the media list fragment if the top fragment on the stack is not the media item fragment
        if (childFragmentManager.backStackEntryCount> 0 &&
            childFragmentManager.getBackStackEntryAt(childFragmentManager.backStackEntryCount - 1)
            .name == "MediaItemFragment") {

            // Popping brings back the list that the replace removed, so no second list is created.
            childFragmentManager.popBackStackImmediate()
        } else if (childFragmentManager.findFragmentById(R.id.visual_copy_fragment_container) == null) {
            val mediaListFragment = MediaListFragment.newInstance("MediaListFragment")
            childFragmentManager.beginTransaction()
                .add(R.id.visual_copy_fragment_container, mediaListFragment)
                .commit()
        }
    }

    /**
     * Throws UninitializedPropertyAccessException if called before onCreateView sets the field.
     */
    override fun getData(): VisualCopyData {
        return visualCopyData
    }

    override fun getToolbar(): Toolbar {
        return toolbar
    }

    companion object {
        /**
         * The caller's bundle should carry the keys onCreateView reads: ResourceId, SelectedText,
         * DataTypeReference and IsBible.
         */
        @JvmStatic
        fun newInstance(args: Bundle): MainVisualCopyModalFragment {
            val fragment = MainVisualCopyModalFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
