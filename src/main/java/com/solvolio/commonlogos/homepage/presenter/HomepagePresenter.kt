/*
 * Drives the homepage screen: it loads the card sections and hands them to the view, and it starts
 * the verse picker, the section settings dialog and the search flow through ScreenNavigator.
 * Section loading runs in this presenter's coroutine scope, and the view is only updated from a
 * coroutine launched on Dispatchers.Main. The stored context is cast to FragmentActivity and to
 * IAnimationControl, so it must implement both. goToSearch depends on a timed order of steps: go
 * back, then open the workspace editor, then add the search worksheet.
 */
package com.solvolio.commonlogos.homepage.presenter

import android.content.Context
import android.os.Handler
import android.os.Looper

import androidx.fragment.app.FragmentActivity

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.app.AnimationState
import com.solvolio.commonlogos.app.IAnimationControl
import com.solvolio.commonlogos.homepage.addcard.view.HomepageSectionDialogFragment
import com.solvolio.commonlogos.homepage.domain.CardRepository
import com.solvolio.commonlogos.homepage.view.HomepageView
import com.solvolio.commonlogos.homepage.viewinterface.ICardRepository
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.search.SearchFeatureArguments
import com.solvolio.commonlogos.versepicker.VersePickerScreen
import com.solvolio.digitallibrary.LogosResUri
import com.solvolio.navigation.AppCommand
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.navigation.SearchAppCommand
import com.solvolio.workspace.WorkspaceEditorScreen
import com.solvolio.workspace.model.WorkspaceManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomepagePresenter(
    val homepageView: HomepageView,
    val context: Context
) : CoroutineScopeBase() {

    /**
     * A getter with no backing field, so every access returns the CardRepository object.
     */
    val cardRepository: ICardRepository
        get() = CardRepository

    fun loadCards() {
        // Errors from the repository call go to defaultErrorHandler, so the nested launch never
        // runs when loading fails.
        launch(defaultErrorHandler) {
            val sections = cardRepository.homepageSections()
            // The view is touched only on Dispatchers.Main, because Android views must be updated
            // on the main thread.
            launch(Dispatchers.Main) {
                homepageView.showSections(sections)
            }
        }
    }

    fun startVersePicker() {
        val versePickerScreen = VersePickerScreen(false, "", "")
        // The `!!` throws if no navigator is registered for this context. The result is cast to
        // String, so a result of any other type throws ClassCastException. navigate also calls
        // goBack, so picking a verse pops the navigator twice before routing.
        ScreenNavigator.get(context)!!
            .buildNavigation(versePickerScreen)
            .excludeFromHistory()
            .forResult { logosResUriString ->
                ScreenNavigator.get(context)!!.goBack()
                navigate(LogosResUri(logosResUriString as String), context)
            }
            .go()
    }

    fun openHomepageSettings() {
        val dialog = HomepageSectionDialogFragment.newInstance()
        // Re-renders the homepage cards whenever the dialog reports that the chosen sections
        // changed.
        dialog.setUpdateListener { homepageView.updateAdapter() }
        // Throws ClassCastException if the context is not a FragmentActivity.
        dialog.show((context as FragmentActivity).supportFragmentManager, "Active homepage section dialog")
    }

    fun goToSearch(searchText: String) {
        val control = context as IAnimationControl
        val navigator = ScreenNavigator.get(context)!!
        navigator.goBack()
        // Two main-thread callbacks run 485 ms apart. The first runs 485 ms after goBack and sets
        // FROM_WORKSPACE_ADD before opening the editor. The second adds the worksheet and then
        // switches the state to FROM_EDITOR.
        Handler(Looper.getMainLooper()).postDelayed( {
            control.animationState = AnimationState.FROM_WORKSPACE_ADD
            navigator.buildNavigation(WorkspaceEditorScreen()).excludeFromHistory().go()
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    val command: AppCommand = SearchAppCommand(
                        SearchFeatureArguments(
                            null,
                            searchText,
                            null,
                            true
                        )
                    )
                    // The search command is stored in serialized form through save().toString().
                    // The search text is passed in the second argument position with the last flag
                    // set to true.
                    WorkspaceManager.addWorksheet(command.save().toString())
                    control.animationState = AnimationState.FROM_EDITOR
                },
                485
            )
        }, 485)
    }

    /**
     * Uses its own context parameter, not the presenter's field, to find the navigator. It then
     * routes the resource URI to the reading feature.
     */
    fun navigate(logosResUri: LogosResUri, context: Context) {
        val resourceUri =  logosResUri.uri
        ScreenNavigator.get(context)!!.goBack()
        CommonLogosServices.getWorkspaceManager().route(ReadingFeatureArguments(resourceUri))
    }
}
