/*
 * Shows a modal screen that swaps between a saved-layouts child and a recently-closed child in one
 * container under a shared toolbar. Child screens call back through the parent-interface overrides
 * to close the modal, step back, retitle the toolbar or open the recent list. The toolbar's
 * enabled flag serves as a busy lock. Navigation and menu clicks act only while it is enabled, and
 * transition animations or dialog callbacks release it. Saving asks for a name in a dialog, stores
 * the current workspace as a layout under that name, then closes the whole modal.
 */
package com.solvolio.workspace

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText

import androidx.appcompat.widget.Toolbar

import com.solvolio.commonlogos.R
import com.solvolio.workspace.model.WorkspaceLayoutsManager
import com.solvolio.workspace.model.WorkspaceManager

class WorkspaceLayoutsFragment : WorkspaceAnimationFragment(), IWorkspaceLayoutParentFragment {
    private lateinit var toolbar: Toolbar
    private lateinit var newWorkspaceLayoutEditText: EditText
    private lateinit var fragmentTitle: String

    /**
     * Runs on the dialog's Save button. createWorkspaceLayout assigns the edit text before the
     * dialog shows, so it is initialised here. The handler releases the toolbar lock, then asks
     * the parent to dismiss the modal.
     */
    private val saveLayout = DialogInterface.OnClickListener { _, _ ->
        WorkspaceLayoutsManager.saveWorkspaceAsLayout(WorkspaceManager.currentWorkspace, newWorkspaceLayoutEditText.text.toString())
        toolbar.isEnabled = true
        close()
    }

    /**
     * Cancel only releases the toolbar lock taken by the menu click.
     */
    private val cancel = DialogInterface.OnClickListener { _, _ -> toolbar.isEnabled = true }

    /**
     * onCreateView shows the screen for the current value. Only showRecent and goToPreviousScreen
     * change it.
     */
    internal var displayMode = DisplayMode.SAVED_LAYOUTS

    override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?
	): View? {
        val view = inflater.inflate(R.layout.workspace_layout, container, false)

        toolbar = view.findViewById(R.id.toolbar)
        // Taking the lock first ignores repeated taps. On the saved screen the modal closes. On
        // the recent screen the swap animation re-enables the toolbar when it ends.
        toolbar.setNavigationOnClickListener {
            if (toolbar.isEnabled) {
                toolbar.isEnabled = false
                goToPreviousScreen()
            }
        }

        // requireArguments throws if no arguments were set, so instances should come from
        // newInstance. A missing title becomes an empty string.
        fragmentTitle = requireArguments().getString(ARG_FRAGMENT_TITLE) ?: ""

        setUpToolbar(fragmentTitle)

        goToScreen(displayMode)

        return view
    }

    override fun closeModal() {
        close()
    }

    override fun goToPrevious() {
        goToPreviousScreen()
    }

    override fun updateToolbarTitle(title: String) {
        toolbar.title = title
    }

    override fun showRecent() {
        displayMode = DisplayMode.RECENTLY_CLOSED
        goToScreen(displayMode)
    }

    /**
     * The parameter shadows the field. Callers pass the field after updating it.
     */
    private fun goToScreen(displayMode: DisplayMode) {
        when (displayMode) {
            DisplayMode.SAVED_LAYOUTS -> replaceFragment(savedFragment())
            DisplayMode.RECENTLY_CLOSED -> replaceFragment(recentFragment())
        }
    }

    /**
     * Dismissal works only when the parent implements IWorkspaceParentFragment. Otherwise the call
     * does nothing.
     */
    private fun close() {
        val parent = parentFragment
        if (parent is IWorkspaceParentFragment) {
            parent.closeModal()
        }
    }

    /**
     * Back from the recently closed list returns to the saved list. Back from the saved list
     * dismisses the modal.
     */
    private fun goToPreviousScreen() {
        when (displayMode) {
            DisplayMode.SAVED_LAYOUTS -> close()
            DisplayMode.RECENTLY_CLOSED -> {
                displayMode = DisplayMode.SAVED_LAYOUTS
                goToScreen(displayMode)
            }
        }
    }

    /**
     * The set starts only after the new child reports it is visible. The child's own animator then
     * plays alongside the placeholder. The toolbar stays disabled for the length of the animation.
     */
    private fun replaceFragment(fragment: WorkspaceSlideAnimationFragment) {
        val animatorSet = AnimatorSet()
        // Placeholder animator that the fragment's own animator is attached to once it is visible
        val builder = animatorSet.play(ValueAnimator.ofInt(0, 1))

        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                toolbar.isEnabled = false
            }

            override fun onAnimationEnd(animation: Animator) {
                toolbar.isEnabled = true
            }
        })

        val childFragmentManager = getChildFragmentManager()
        // This is read before the replace commits. An empty container means this is the first
        // child, so it uses the enter animation. Later, moving to RECENTLY_CLOSED slides left and
        // returning to SAVED_LAYOUTS slides right.
        val initialFragment = childFragmentManager.findFragmentById(R.id.layout_fragment_container) == null

        fragment.onVisible {
            val animator = if (initialFragment) {
                fragment.createEnterAnimator()
            } else if (displayMode == DisplayMode.RECENTLY_CLOSED) {
                fragment.slideLeftAnimator()
            } else {
                fragment.slideRightAnimator()
            }

            builder.with(animator)
            animatorSet.start()
        }

        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.layout_fragment_container, fragment)
        transaction.commit()
    }

    private fun savedFragment(): WorkspaceSlideAnimationFragment {
        return WorkspaceLayoutsSavedFragment.newInstance(getString(R.string.workspace_layout_title))
    }

    private fun recentFragment(): WorkspaceSlideAnimationFragment {
        return WorkspaceLayoutsRecentFragment.newInstance(getString(R.string.workspace_layout_recent_title))
    }

    private fun setUpToolbar(title: String) {
        toolbar.title = title

        val menu = toolbar.menu
        menu.clear()
        MenuInflater(context).inflate(R.menu.workspace_layout_toolbar, menu)
        // Always returns true to consume the click. The add item takes the lock and opens the
        // naming dialog, whose buttons or cancel release it.
        toolbar.setOnMenuItemClickListener { item ->
            if (toolbar.isEnabled) {
                toolbar.isEnabled = false

                when (item.itemId) {
                    R.id.add_workspace -> createWorkspaceLayout()
                }
            }

            true
        }
    }

    private fun createWorkspaceLayout() {
        val inflater = LayoutInflater.from(context)

        // Inflated with no parent because the view is handed to the dialog.
        val editTextLayout = inflater.inflate(R.layout.workspace_popup, null)
        newWorkspaceLayoutEditText = editTextLayout.findViewById(R.id.layout_name)

        var message = context?.resources?.getString(R.string.workspace_layout_save_open_tabs)
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.workspace_layout_new_title)
                .setMessage(message)
                .setView(editTextLayout)
                .setPositiveButton(R.string.workspace_layout_save, saveLayout)
                .setNegativeButton(R.string.workspace_layout_cancel, cancel)
        val alertDialog = builder.create()
        alertDialog.show()
        // A back-press or outside-touch cancel also releases the toolbar lock.
        alertDialog.setOnCancelListener { toolbar.isEnabled = true }
        // getButton returns the button only after show(), so this must follow show. Save starts
        // disabled. Typing "a" gives length 1 and enables it, and deleting it disables it again. A
        // name of only spaces still enables it.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = false
        newWorkspaceLayoutEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = s.length > 0
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    companion object {
        private const val ARG_FRAGMENT_TITLE = "FragmentTitle"

        /**
         * Keeps the title in the arguments Bundle, where onCreateView reads it back.
         */
        @JvmStatic
        fun newInstance(fragmentTitle: String): WorkspaceLayoutsFragment {
            val args = Bundle()
            args.putString(ARG_FRAGMENT_TITLE, fragmentTitle)
            val fragment = WorkspaceLayoutsFragment()
            fragment.setArguments(args)
            return fragment
        }

        enum class DisplayMode {
            SAVED_LAYOUTS,
            RECENTLY_CLOSED
        }
    }
}
