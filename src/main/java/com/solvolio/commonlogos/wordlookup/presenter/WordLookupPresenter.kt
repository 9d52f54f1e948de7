/*
 * Loads the word lookup cards for a text selection and turns the user's choices in the lookup view
 * into navigation to reading, search, word study or Factbook. A load fetches Factbook data at the
 * same time as word data and then key link data, and hands all three to the view on the main
 * thread only after the Factbook fetch has finished. One job field holds the load in progress, so
 * starting a load or calling cancelLookup cancels the previous one along with its child
 * coroutines. Each action handler dismisses the lookup view first and then routes to the target.
 */
package com.solvolio.commonlogos.wordlookup.presenter

import android.content.Context
import android.util.Log
import androidx.annotation.StringRes
import androidx.core.content.edit

import com.solvolio.architecture.CoroutineScopeBase
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments
import com.solvolio.commonlogos.resourcedisplay.ResourcePanelUtility
import com.solvolio.commonlogos.search.SearchFeatureArguments
import com.solvolio.commonlogos.wordlookup.model.FactbookData
import com.solvolio.commonlogos.wordlookup.view.WordLookupActionInfo
import com.solvolio.commonlogos.wordlookup.viewinterface.IWordLookupView
import com.solvolio.digitallibrary.KeyLinkResultData
import com.solvolio.digitallibrary.SharedResourceDisplayTrackerUtility
import com.solvolio.digitallibrary.search.SearchType
import com.solvolio.navigation.BibleWordStudyAppCommand
import com.solvolio.navigation.FactbookAppCommand
import com.solvolio.navigation.SearchAppCommand
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.android.ApplicationUtility
import com.solvolio.utility.android.CrashUtility

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class WordLookupPresenter(val view: IWordLookupView) : CoroutineScopeBase() {

    companion object {
        private const val TAG = "WordLookupPresenter"

        /**
         * Held in the companion, so every presenter instance reads and writes the same
         * "WordLookup" preferences, opened once from the application context.
         */
        private val preferences =
            ApplicationUtility.getApplicationContext().getSharedPreferences("WordLookup", Context.MODE_PRIVATE)
    }

    private val wordDataFactory = WordDataFactory()
    private val keylinkDataFactory = KeyLinkDataFactory()
    private val factbookDataFactory = FactbookDataFactory()

    /**
     * Set back to null only by the main-thread step after a non-empty word result, whether or not
     * the view was still active there.
     */
    private var loadWordLookupCardsJob: Job? = null

    fun cancelLookup() {
        loadWordLookupCardsJob?.cancel()
    }

    fun loadWordLookupCards(resourceId: String, resourceTextRange: String, lookupText: String, selectionRichText: String?) {
        CrashUtility.logMessage(Log.DEBUG, TAG, "reading_selection_loadwordlookupcards_start");

        // Cancel any previous job
        loadWordLookupCardsJob?.cancel()

        // The async and launch blocks below are children of this job, so cancelling it also stops
        // the Factbook fetch and the word load.
        loadWordLookupCardsJob = launch(defaultErrorHandler) {
            // Concurrently load factbook data
            val factbookPagesAsync: Deferred<List<FactbookData>> = async {
                factbookDataFactory.getFactbookData(
                    lookupText,
                    resourceId,
                    selectionRichText
                )
            }

            launch {
                val wordDataList = wordDataFactory.getWordData(resourceId, resourceTextRange, lookupText)
                // Checks both coroutine cancellation and the view's own state, so a dismissed view
                // gets no results and no error.
                if (isActive && view.isActive()) {
                    if (wordDataList != null && !wordDataList.isEmpty()) {
                        // Needs the word list as input, so it runs after getWordData in this same
                        // coroutine rather than in parallel.
                        val keyLinkDataList = keylinkDataFactory.getKeyLinkData(wordDataList)

                        // Afterwards, update the UI on the main thread
                        launch(Dispatchers.Main) {
                            if (isActive && view.isActive()) {
                                // Wait for factbookPages asynchronous load to complete
                                val factbookPages = factbookPagesAsync.await()

                                view.onLoadWordLookupCardsCompleted(wordDataList, keyLinkDataList, factbookPages)
                            }
                            loadWordLookupCardsJob = null
                            CrashUtility.logMessage(Log.DEBUG, TAG, "reading_selection_loadwordlookupcards_end");
                        }
                    } else {
                        // A null or empty word list discards the Factbook result and shows an
                        // error instead; when offline, for example, the view gets
                        // word_lookup_no_data_offline.
                        val errorMessage = if (ConnectivityUtility.isConnected()) {
                            R.string.word_lookup_no_data
                        } else {
                            R.string.word_lookup_no_data_offline
                        }
                        showError(errorMessage)
                    }
                }
            }
        }
    }

    /**
     * Saves the choice before telling the view, so isFactbookPreferred already returns the new
     * value during the view callback.
     */
    fun preferFactbook(preferFactbook: Boolean) {
        preferences.edit { putBoolean("PreferFactbook", preferFactbook) }
        view.preferFactbook(preferFactbook)
    }

    fun onLookup(keyLinkResultData: KeyLinkResultData) {
        view.dismissWordLookup()

        val ssoDictionary = ResourcePanelUtility.createLogos4AppCommand(
                keyLinkResultData.resourceId,
                keyLinkResultData.resourcePosition,
                null
        )

        // An empty dictionary means the resource id and position could not be made into a command,
        // so no route is attempted and an error is shown.
        if (ssoDictionary.size > 0) {
            val addressableUri = ResourcePanelUtility.createUriFromLogos4FavoritesItemDictionary(ssoDictionary)

            // Navigate
            val workspaceManager = CommonLogosServices.getWorkspaceManager()
            workspaceManager.route(ReadingFeatureArguments(addressableUri))
        } else {
            Log.w("WordLookupPresenter", "Failed to parse result resourceId=${keyLinkResultData.resourceId}")
            showError(R.string.unable_to_navigate_to_requested_resource)
        }
    }

    /**
     * Opens the search page with the lookup text
     */
    fun onSearch(info: WordLookupActionInfo) {
        view.dismissWordLookup()

        val word = info.lookupWord
        var searchKeywords = word

        // If this word has a lemma and we can access the network, try to search using
        // an <Lemma = X> representation of the word; otherwise search using the lookup word.
        val lemma = info.lookupWordLemma
        val connected = ConnectivityUtility.isConnected()
        // The lemma form is tried only when connected and a lemma exists; if either is missing, or
        // the reference fails to load, the raw lookup word is searched.
        if ((lemma != null) && connected) {
            // Load the lemma reference data to get the current plain text representation
            val context = ApplicationUtility.getApplicationContext()
            val dataTypeManager = LogosServices.getDataTypeManager(context)
            val lemmaDataReference = dataTypeManager.tryLoadReference(lemma)

            // For example, the text 'Christ' would produce Lemma = '<Lemma = Christos (Χριστός)>'
            if (lemmaDataReference != null) {
                val formattedLemma = "<Lemma = %s>"
                searchKeywords = String.format(formattedLemma, lemmaDataReference.renderCurrentLocalePlainTextShort())
            }
        }

        val searchFeatureArguments = SearchFeatureArguments(null, searchKeywords, SearchType.BIBLE, true)

        // Open search with Bible selected
        val workspaceManager = CommonLogosServices.getWorkspaceManager()
        // The search command is serialized to a string and opened as a new worksheet.
        workspaceManager.addWorksheet(SearchAppCommand(searchFeatureArguments).save().toString(), true)
    }

    fun onWordStudy(info: WordLookupActionInfo) {
        Log.d("WordLookupPresenter", "Opening Bible Word Study")
        view.dismissWordLookup()
        SharedResourceDisplayTrackerUtility.sendEvent("Reading Selection", "Word Study")
        val command = BibleWordStudyAppCommand()
        // Surface text takes priority over the lookup word whenever it is present.
        command.word = if (info.lookupWordSurfaceText != null) info.lookupWordSurfaceText else info.lookupWord
        command.lemma = info.lookupWordLemma
        command.wordNumber = info.lookupWordNumber
        val workspaceManager = CommonLogosServices.getWorkspaceManager()
        workspaceManager.addWorksheet(command.save().toString(), true)
    }

    /**
     * Opens the Factbook page
     */
    fun onFactbook(uavReference: String) {
        Log.d("WordLookupPresenter", "Opening Factbook")
        view.dismissWordLookup()
        val command = FactbookAppCommand()
        // Opens Factbook on a specific reference; onFactbookDisambiguationPage sets the plain text
        // instead and lets Factbook resolve it.
        command.reference = uavReference
        command.execute()
    }

    /**
     * Opens the Factbook disambiguation page
     */
    fun onFactbookDisambiguationPage(lookupText: String) {
        Log.d("WordLookupPresenter", "Opening Factbook disambiguation page")
        view.dismissWordLookup()
        val command = FactbookAppCommand()
        command.text = lookupText
        command.execute()
    }

    /**
     * Defaults to true when no preference has been saved yet.
     */
    val isFactbookPreferred: Boolean
        get() = preferences.getBoolean("PreferFactbook", true)

    /**
     * Posts to the main thread, so it can be called from the background word-loading coroutine.
     */
    private fun showError(@StringRes msgId: Int) {

        // Report the error to the view on the main thread
        launch(Dispatchers.Main) {
            view.onError(msgId)
        }
    }
}
