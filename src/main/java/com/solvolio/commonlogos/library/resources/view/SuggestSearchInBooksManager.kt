/*
 * Offers a search-in-books suggestion in a message bar over the keyboard, and opens a search
 * worksheet when it is tapped. enableSuggestion arms the suggestion only if no search was made and
 * no dismissal was stored in the last 45 days. prepareToShowIfNecessary then adds a keyboard
 * listener that closes the bar when the keyboard hides, and showIfNecessary shows the bar. Closing
 * or tapping the bar stores a dismissal time in shared preferences, which blocks the suggestion
 * for another 45 days.
 */
package com.solvolio.commonlogos.library.resources.view

import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper

import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager

import com.solvolio.architecture.LogosMessagebar
import com.solvolio.architecture.keyboard.KeyboardVisibilityProvider
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.AnimationState
import com.solvolio.commonlogos.app.IAnimationControl
import com.solvolio.commonlogos.search.SavedSearches
import com.solvolio.commonlogos.search.SearchFeatureArguments
import com.solvolio.digitallibrary.search.SearchType
import com.solvolio.navigation.ScreenNavigator
import com.solvolio.navigation.SearchAppCommand
import com.solvolio.workspace.WorkspaceEditorScreen
import com.solvolio.workspace.model.WorkspaceManager

import java.util.concurrent.TimeUnit

class SuggestSearchInBooksManager(val activity: FragmentActivity) {

    private val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity)

    private var keyboardVisibilityProvider: KeyboardVisibilityProvider? = null
    private var messagebar: LogosMessagebar? = null
    private var userEnteredSearchText: String = ""
    /**
     * Gates preparing, showing and text capture; only enableSuggestion sets it, and a dismissal
     * clears it.
     */
    private var suggestionDue = false

    fun enableSuggestion() {
        suggestionDue = !isSearchDoneRecently() && !isDismissedRecently()
    }

    fun prepareToShowIfNecessary() {
        if (suggestionDue) {
            keyboardVisibilityProvider =
                KeyboardVisibilityProvider(fun(isOpen: Boolean) {
                    if (!isOpen) closeDialog()
                })
        }
    }

    fun showIfNecessary() {
        // Comparing with false also skips the case where no message bar has been set, since a null
        // isShown is not false.
        if (suggestionDue && messagebar?.isShown == false) {
            keyboardVisibilityProvider?.let {
                // Shows only while the keyboard is open, with the bar's height set to the last
                // keyboard height reported by the provider.
                if (it.keyboardShowing) {
                    messagebar?.setHeightOverride(it.getLastKeyboardHeight())
                    messagebar?.show()
                }
            }
        }
    }

    /**
     * Only text typed while the suggestion is due is kept, and it becomes the query of the search
     * that showSearch opens.
     */
    fun userTyped(text: String) {
        if (suggestionDue) {
            userEnteredSearchText = text
        }
    }

    fun closeDialog() {
        keyboardVisibilityProvider?.close()
        keyboardVisibilityProvider = null
        messagebar?.hide()
    }

    fun setMessagebar(view: LogosMessagebar) {
        this.messagebar = view
        view?.apply { setText(activity.applicationContext.getText(R.string.library_search_tool_hint_dialog)) }
        // Closing counts as a dismissal but does not open the search; a tap on the bar does both.
        this.messagebar?.setCloseListener { dismissForAWhile() }
        this.messagebar?.setOnClickListener {
            dismissForAWhile()
            showSearch()
        }
    }

    private fun showSearch() {
        val animationControl = activity as IAnimationControl
        val screenNavigator = ScreenNavigator.get(activity)!!
        // Goes back, then waits one transition delay before opening the workspace editor without a
        // history entry. After a second delay it adds a basic search worksheet with the captured
        // text. Each delay lets the previous screen change finish first.
        screenNavigator.goBack()

        Handler(Looper.getMainLooper()).postDelayed({
            animationControl.animationState = AnimationState.FROM_WORKSPACE_ADD
            screenNavigator.buildNavigation(WorkspaceEditorScreen()).excludeFromHistory().go()
            Handler(Looper.getMainLooper()).postDelayed({
                val searchArgs =
                    SearchFeatureArguments(null, userEnteredSearchText, SearchType.BASIC, false)
                WorkspaceManager.addWorksheet(SearchAppCommand(searchArgs).save().toString())
                animationControl.animationState = AnimationState.FROM_EDITOR
            }, SCREEN_TRANSITION_WAIT_MILLIS)
        }, SCREEN_TRANSITION_WAIT_MILLIS)
    }

    private fun dismissForAWhile() {
        closeDialog()
        val dismissedTime = System.currentTimeMillis()
        sharedPreferences.edit()
            .putLong(SHARED_PREFS_KEY_SUGGEST_IN_BOOKS_SEARCH_DIALOG_DISMISS_TIME, dismissedTime)
            .apply()
        suggestionDue = false
    }

    private fun isDismissedRecently(): Boolean {
        val lastDismissedMillis = sharedPreferences.getLong(
            SHARED_PREFS_KEY_SUGGEST_IN_BOOKS_SEARCH_DIALOG_DISMISS_TIME,
            0L
        )
        // With no stored time the default 0 makes the gap the full current epoch time, far above
        // 45 days, so the check is false and the suggestion may show.
        return (System.currentTimeMillis() - lastDismissedMillis) < MILLIS_BETWEEN_REMINDERS
    }

    private fun isSearchDoneRecently(): Boolean {
        return (System.currentTimeMillis() - SavedSearches.getInstance().lastSearchTime) < MILLIS_BETWEEN_REMINDERS
    }

    companion object {
        private const val SCREEN_TRANSITION_WAIT_MILLIS = 485L
        private const val SHARED_PREFS_KEY_SUGGEST_IN_BOOKS_SEARCH_DIALOG_DISMISS_TIME = "DismissedTime"
        private val MILLIS_BETWEEN_REMINDERS = TimeUnit.DAYS.toMillis(45)
    }
}
