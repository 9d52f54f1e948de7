/*
 * Shows a Bible reference picker and hands the chosen reference back to the screen that opened it.
 * onCreateView binds the views and sets up the toolbar, which initializeToolbar must already have
 * supplied. It then starts a coroutine that finds a Bible resource on the IO dispatcher and builds
 * the picker's view model on the main thread. The view model reports back through two callbacks:
 * one updates the title and the Add item, and the other stores the reference and navigates back.
 * Back presses step up inside the picker while it can go up, and otherwise leave the screen.
 */
package com.solvolio.commonlogos.versepicker.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.solvolio.architecture.BackButtonLifecycleObserver
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.versepicker.viewmodel.BibleReferencePickerViewModelBase
import com.solvolio.commonlogos.versepicker.viewmodel.FullScreenBibleReferencePickerViewModel
import com.solvolio.commonlogos.versepicker.viewmodel.PagedBibleReferencePickerViewModel
import com.solvolio.datatypes.IBibleReference
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.utility.RunnableOfT
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.workspace.IWorkspaceModalFragment

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Read in onCreateView; the argument must be present, otherwise the !! there throws a
 * NullPointerException.
 */
private const val ARGS_FRAGMENT_TITLE_KEY: String = "FragmentTitle"

/**
 * Fragment which contains a Verse Picker scaled to the size of the available screen.
 *
 * When a reference has been chosen, this screen will return the selected reference to
 * the screen which initiated it.
 */
class BibleReferencePickerFragment : Fragment(), IWorkspaceModalFragment, CoroutineScope {

    private lateinit var referenceTitle: TextView

    internal lateinit var referencePicker: ConstraintLayout

    internal lateinit var loadingProgress: ProgressBar

    /**
     * Last reference reported by either callback; while null, goBackWithResult just goes back
     * without a result.
     */
    private var currentBibleReference: IBibleReference? = null

    private lateinit var toolbar: Toolbar

    /**
     * Stays null until the main-thread part of setUpContent finishes, so a back press during
     * loading skips the null check's branch and leaves the screen.
     */
    internal var bibleReferencePickerViewModel: BibleReferencePickerViewModelBase? = null

    private lateinit var fragmentTitle:String

    companion object {}


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.bible_reference_picker, container, false)
        referenceTitle = view.findViewById(R.id.reference_title)
        referencePicker = view.findViewById(R.id.bible_reference_picker)
        loadingProgress = view.findViewById(R.id.loading_progress)
        fragmentTitle = requireArguments().getString(ARGS_FRAGMENT_TITLE_KEY)!!
        // setUpToolbar reads the lateinit toolbar, so initializeToolbar must run before
        // onCreateView or this throws UninitializedPropertyAccessException.
        setUpToolbar(fragmentTitle)
        setUpContent()
        val backButtonObserver = BackButtonLifecycleObserver(activity) {
            val viewModel = bibleReferencePickerViewModel
            if (viewModel != null && viewModel.canGoUp()) {
                viewModel.goUp()
            } else {
                goToPreviousScreen()
            }
        }
        lifecycle.addObserver(backButtonObserver)
        return view
    }

    /**
     * Called by the view model as the selection changes. A null reference renders as an empty
     * string, and blank text disables the Add item, so Add is enabled only while the title shows
     * something.
     */
    internal val setReferenceTitleCallback: RunnableOfT<IBibleReference> =
        RunnableOfT { bibleReference ->
            currentBibleReference = bibleReference
            val renderedText = bibleReference?.renderCurrentLocalePlainText().orEmpty()
            referenceTitle.text = renderedText
            val addMenuItem = toolbar.menu.findItem(R.id.add_reference)
            addMenuItem.isEnabled = !renderedText.isBlank()
     }

    /**
     * Called for a final selection: the reference is stored and the screen returns it at once
     * through goBackWithResult.
     */
    internal val referenceSelectedCallback : RunnableOfT<IBibleReference> =
        RunnableOfT { bibleReference ->
            currentBibleReference = bibleReference
            goBackWithResult()
        }

    /* Job and Context keeps coroutine job running until the coroutine scope is active */
    private val job: CompletableJob = Job()
    /**
     * Coroutines launched from this scope run on IO as children of job, so cancelling job in
     * onDestroy also cancels pending work in setUpContent, including its nested main-thread
     * launch.
     */
    override val coroutineContext: CoroutineContext
        /* Runs on the IO dispatcher */
        get() = Dispatchers.IO + job

    override fun onDestroy() {
        super.onDestroy()

        /* Cancel the coroutines' job when the fragment is destroyed */
        if (!job.isCancelled) {
            job.cancel()
        }
    }

    override fun initializeToolbar(toolbar: Toolbar) {
        this.toolbar = toolbar
    }

    private fun setUpContent() {
        // The progress bar stays visible until the view model has built its view inside
        // referencePicker.
        loadingProgress.visibility = View.VISIBLE
        /* runs on IO thread */
        launch {
            val defaultBibleResourceId =
                LogosServices.getProductConfiguration(activity?.applicationContext).defaultBibleResourceId
            // The default resource id is looked up first in every case and is used only when the
            // best available resource has a null resourceId.
            val bestAvailableBibleResourceId =
                CommonLogosServices.getOpenResourceHelper()
                    .openBestAvailableDefaultResource(true)
                    .resourceId
                    ?: defaultBibleResourceId

            /* runs on the UI thread */
            launch(Dispatchers.Main) {
                // Small displays get the paged picker with no initial selection, and larger ones
                // get the full-screen picker with no title callback; both receive the same two
                // callbacks.
                val bibleViewModel: BibleReferencePickerViewModelBase =
                    if (ApplicationUtility.isSmallDisplay()) {
                        PagedBibleReferencePickerViewModel(
                            bestAvailableBibleResourceId,
                            initialSelection = null,
                            setReferenceTitle = setReferenceTitleCallback,
                            referenceSelectedRunnable = referenceSelectedCallback
                        )
                    } else {
                        FullScreenBibleReferencePickerViewModel(
                            bestAvailableBibleResourceId,
                            setTitleCallback = null,
                            setReferenceTitleCallback = setReferenceTitleCallback,
                            referenceSelectedCallback = referenceSelectedCallback
                        )
                    }
                bibleReferencePickerViewModel = bibleViewModel
                // Options are set before the lifecycle calls, which follow fragment order: attach
                // context, create, then create the view with referencePicker as its parent.
                bibleViewModel.enableMultipleSelectBook()
                bibleViewModel.enableMultipleSelectChapter()
                bibleViewModel.enableMultipleSelectVerse()
                bibleViewModel.disableTextEntry()
                bibleViewModel.onContextAttach(context)
                bibleViewModel.onCreate(null)
                bibleViewModel.onCreateView(layoutInflater, referencePicker, null)
                loadingProgress.visibility = View.GONE
            }
        }
    }

    private fun goBackWithResult() {
        // Reached both from the Add menu item and from referenceSelectedCallback.
        if (currentBibleReference != null) {
            ScreenNavigator.get(context)?.goBackWithResult(currentBibleReference!!)
        } else {
            goToPreviousScreen()
        }
    }

    private fun goToPreviousScreen() {
        ScreenNavigator.get(context)?.goBack()
    }

    private fun setUpToolbar(fragmentTitle: String) {
        toolbar.setTitle(fragmentTitle)
        val menu = toolbar.menu
        // The toolbar is supplied from outside through initializeToolbar, so existing items are
        // cleared before this menu is inflated.
        menu.clear()
        val inflater = MenuInflater(context)
        inflater.inflate(R.menu.bible_reference_picker_menu, menu)
        val addMenuItem = toolbar.menu.findItem(R.id.add_reference)
        // Stays disabled until setReferenceTitleCallback reports non-blank text.
        addMenuItem.isEnabled = false
        toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.add_reference -> goBackWithResult()
                else -> println("Item title ${item.title}")
            }
            // Every item click, known or not, is reported as handled.
            return@setOnMenuItemClickListener true
        }
        // The navigation icon leaves the screen directly, unlike the back button, which first
        // steps up inside the picker.
        toolbar.setNavigationOnClickListener {
            goToPreviousScreen()
        }
    }
}
