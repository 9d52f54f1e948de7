/*
 * Hosts another fragment, named by its class in the arguments, inside a modal container, and can
 * set up that fragment's toolbar. newInstance packs the child's class name, the toolbar and
 * animation flags and any feature arguments into one bundle. onCreateView creates or recovers the
 * child in R.id.content and hands it the whole bundle. It then sets the base class's animation
 * direction and initializes the toolbar when the child supports it.
 */
package com.solvolio.workspace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.solvolio.commonlogos.R
import kotlin.reflect.KClass

class WorkspaceModalFragment : WorkspaceAnimationFragment() {

    companion object {
        @JvmStatic
        fun newInstance(clazz: KClass<out Fragment>, featureArguments: Bundle? = null, animateUpDown: Boolean = true) =
                WorkspaceModalFragment().apply {
                    arguments = Bundle().apply {
                        putString(CHILD_FRAGMENT_CLASSNAME, clazz.java.canonicalName)
                        putBoolean(SHOW_TOOLBAR, true)
                        putBoolean(ANIMATE_UP_DOWN, animateUpDown)
                        // Feature arguments are added last, so a key matching one of the three
                        // above replaces it.
                        if (featureArguments != null) {
                            putAll(featureArguments)
                        }
                    }
                }

        private const val CHILD_FRAGMENT_CLASSNAME = "ChildFragmentClassName"
        private const val SHOW_TOOLBAR = "ShowToolbar"
        private const val ANIMATE_UP_DOWN = "AnimateUpDown"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.workspace_modal_fragment, container, false)

        // On first creation the child is built from its class name. After recreation the child
        // fragment manager has already restored the child, so it is looked up instead and must
        // exist.
        val childFragment = if (savedInstanceState == null) {
            val childFragmentClassName = requireArguments().getString(CHILD_FRAGMENT_CLASSNAME)

            // A missing class name leaves the modal without a child. canonicalName is null for
            // local and anonymous classes.
            if (childFragmentClassName != null) {
                val childFragment = Fragment.instantiate(requireContext(), childFragmentClassName)
                childFragmentManager.beginTransaction().add(R.id.content, childFragment).commit()

                childFragment
            } else {
                null
            }
        } else {
            childFragmentManager.findFragmentById(R.id.content)!!
        }

        // Copies every modal argument, including the internal keys, into the child. It merges them
        // into the child's existing arguments, or sets them when the child has none.
        arguments?.let {
            val childFragmentArguments = childFragment?.arguments
            if (childFragmentArguments != null) {
                childFragmentArguments.putAll(it)
            } else {
                childFragment?.arguments = it
            }
        }

        animateUpDown = requireArguments().getBoolean(ANIMATE_UP_DOWN, true)

        // Initialize toolbar already added to root view
        val child = childFragment
        // The toolbar flag defaults to false here, though newInstance always stores true.
        if ((child is IWorkspaceModalFragment) && requireArguments().getBoolean(SHOW_TOOLBAR, false)) {
            val toolbar = view.findViewById<View>(R.id.toolbar) as Toolbar
            child.initializeToolbar(toolbar)
        }

        return view
    }
}
