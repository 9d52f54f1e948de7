/*
 * Shows word lookup results as a non-modal, untitled dialog window that holds a ViewPager of
 * result cards. The host supplies gravity, screen height and the selection popup through setters
 * before showing it. onCreate reads the lookup arguments, onViewCreated builds the pager adapter
 * and asks the presenter to load cards, and the presenter answers through
 * onLoadWordLookupCardsCompleted or onError. Both dismiss and dismissAllowingStateLoss are
 * overridden to cancel the presenter's pending lookup before the dialog closes.
 */
package com.solvolio.commonlogos.wordlookup.view

import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.DialogFragment
import androidx.viewpager.widget.ViewPager
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.SelectionActionPopup
import com.solvolio.commonlogos.resourcedisplay.IWordLookupFragment
import com.solvolio.commonlogos.wordlookup.model.FactbookData
import com.solvolio.commonlogos.wordlookup.model.WordData
import com.solvolio.commonlogos.wordlookup.presenter.WordLookupPresenter
import com.solvolio.commonlogos.wordlookup.viewinterface.IWordLookupView
import com.solvolio.digitallibrary.KeyLinkResultData
import com.solvolio.utility.android.CrashUtility
import java.util.regex.Pattern

class WordLookupFragment : DialogFragment(), IWordLookupFragment, IWordLookupView {
    private lateinit var wordLookupResultsPager: ViewPager
    private lateinit var wordLookupProgress: ProgressBar
    /**
     * Screen height in pixels, given through setHeight; onStart sizes the window as a fraction of
     * it, so with the default 0 the window height is 0.
     */
    private var height: Int = 0

    private lateinit var initialLookupText: String
    private lateinit var resourceId: String
    private lateinit var resourceTextRange: String
    /**
     * Optional, unlike the other three arguments, which are required and read with non-null
     * assertions.
     */
    private var selectionRichText: String? = null

    fun showWordLookupProgress() {
        wordLookupProgress.visibility = View.VISIBLE
    }

    /**
     * Also makes the results pager visible, which showWordLookupProgress never hides.
     */
    fun hideWordLookupProgress() {
        wordLookupProgress.visibility = View.GONE
        wordLookupResultsPager.visibility = View.VISIBLE
    }

    private lateinit var wordLookupResultsAdapter: WordLookupResultsPagerAdapter
    private val presenter = WordLookupPresenter(this)

    /**
     * Read only in onCreateDialog, so setGravity must be called before the dialog is created for
     * it to take effect.
     */
    private var gravity: Int = 0

    /**
     * Set by the host; dismissWordLookup hides it and calls its dismissSelection.
     */
    private var popup: SelectionActionPopup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        CrashUtility.logMessage(Log.DEBUG, "WordLookupFragment", "reading_selection_wordlookupfragment_oncreate")

        // A missing required argument throws here through the non-null assertion; newInstance
        // always writes all four keys.
        initialLookupText = requireArguments().getString(ARG_LOOKUP_WORD)!!
        resourceId = requireArguments().getString(ARG_RESOURCE_ID)!!
        resourceTextRange = requireArguments().getString(ARG_RESOURCE_TEXT_RANGE)!!
        selectionRichText = arguments?.getString(ARG_SELECTION_RICH_TEXT)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_word_lookup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        wordLookupProgress = view.findViewById(R.id.word_lookup_progress)
        wordLookupResultsPager = view.findViewById(R.id.word_data_results)

        val isFactbookPreferred = presenter.isFactbookPreferred
        // The adapter needs the presenter's factbook preference up front to order factbook and
        // word pages; preferFactbook can flip that order later.
        wordLookupResultsAdapter = WordLookupResultsPagerAdapter(childFragmentManager, presenter, initialLookupText, isFactbookPreferred)
        wordLookupResultsPager.adapter = wordLookupResultsAdapter
        wordLookupResultsPager.pageMargin = resources.getDimensionPixelSize(R.dimen.word_lookup_page_gap)

        // Loading starts only after the adapter exists, because the completion callback writes the
        // results into it.
        startLoadingWordLookup()
    }

    override fun onStart() {
        super.onStart()

        val window = requireDialog().window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // For example, a height of 2000 px gives a 680 px window in portrait and a 1020 px
            // window in landscape, while the width always fills the screen.
            val percent = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 0.51f else 0.34f
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (height * percent).toInt()
            )
        }
    }

    override fun setGravity(gravity: Int) {
        this.gravity = gravity
    }

    override fun setHeight(height: Int) {
        this.height = height
    }

    override fun setPopup(popup: SelectionActionPopup) {
        this.popup = popup
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AppCompatDialog(requireActivity())
        val window = dialog.window
        if (window != null) {
            // Without touch modality, touches outside the dialog reach the windows behind it, and
            // watch-outside-touch still reports them as outside events; with no dimming, the
            // content behind stays readable.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH)
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setGravity(gravity)
        }
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun preferFactbook(first: Boolean) {
        wordLookupResultsAdapter.updateFactbookFirst(first)
    }

    override fun dismissWordLookup() {
        // This override cancels the presenter's lookup first; allowing state loss lets dismissal
        // proceed even after the host's state has been saved.
        dismissAllowingStateLoss()
        if (popup != null) {
            popup!!.hidePopup()
            popup!!.dismissSelection()
        }

    }

    override fun dismissAllowingStateLoss() {
        presenter.cancelLookup()
        super.dismissAllowingStateLoss()
    }

    override fun dismiss() {
        presenter.cancelLookup()
        super.dismiss()
    }

    private fun startLoadingWordLookup() {
        showWordLookupProgress()
        presenter.loadWordLookupCards(resourceId, resourceTextRange, initialLookupText, selectionRichText)
    }

    /**
     * Word cards come before factbook cards unless factbook is preferred, so an index into
     * response is also its pager position; when factbook is preferred the pager stays on page 0.
     */
    override fun onLoadWordLookupCardsCompleted(response: List<WordData>, keyLinkResponse: List<KeyLinkResultData>, factbookData: List<FactbookData>) {
        hideWordLookupProgress()
        wordLookupResultsAdapter.setResults(response, keyLinkResponse, factbookData)
        var targetPagerPosition = 0
        var selectedDataPosition = 0
        // if there are word data items and we're not showing factbook results first, then
        // try to find the most significant word to be displayed initially.
        if (!presenter.isFactbookPreferred && response.isNotEmpty()) {
            var foundSignificantItem = false
            // Finds the first word whose Morph property does not contain preposition, conjunction
            // or article. The property name is compared ignoring case, but the pattern match is
            // case-sensitive. For response [the: article, word: noun] the loop stops at index 1. A
            // word with no Morph property never counts as significant.
            val n = response.size - 1
            for (i in 0..n) {
                selectedDataPosition = i
                foundSignificantItem = false
                val wordDataItem = response[i]
                for (wordProperty in wordDataItem.wordProperties) {
                    if (wordProperty.property.equals("Morph", ignoreCase = true) &&
                        !LESS_SIGNIFICANT_MORPH_TYPES.matcher(wordProperty.value).find()) {
                        foundSignificantItem = true
                        break
                    }
                }
                if (foundSignificantItem)
                    break
            }
            // only adjust the current item if a significant word data item was found, otherwise
            // just use the first one.
            if (foundSignificantItem)
                // If no word qualifies, selectedDataPosition ends on the last index, but it is
                // ignored and page 0 is shown.
                targetPagerPosition = selectedDataPosition;
            wordLookupResultsPager.currentItem = targetPagerPosition;
        }
    }

    override fun isActive(): Boolean {
        // True only while the fragment is not detached and still has an activity.
        val isDetached = isDetached
        val activity = activity
        return !(isDetached || activity == null)
    }

    override fun onError(msgId: Int) {
        wordLookupProgress.visibility = View.GONE
        Toast.makeText(activity, msgId, Toast.LENGTH_LONG).show()
        // Goes through the overridden dismiss, so the pending lookup is cancelled as well.
        dismiss()
    }

    companion object {
        private const val ARG_LOOKUP_WORD = "LookupWord"
        private const val ARG_RESOURCE_ID = "ResourceId"
        private const val ARG_RESOURCE_TEXT_RANGE = "ResourceTextRange"
        private const val ARG_SELECTION_RICH_TEXT = "SelectionRichText"

        // word lookup keeps a short list of less significant word data to be used in selecting
        // the first card to be displayed.
        private val LESS_SIGNIFICANT_MORPH_TYPES = Pattern.compile("preposition|conjunction|article")

        /**
         * Stores all four values as fragment arguments so they survive recreation; a null
         * selectionRichText is stored and later read back as null.
         */
        @JvmStatic
        fun newInstance(lookupWord: String, resourceId: String, resourceTextRange: String, selectionRichText: String?): WordLookupFragment {
            val fragment = WordLookupFragment()
            val args = Bundle()
            args.putString(ARG_LOOKUP_WORD, lookupWord)
            args.putString(ARG_RESOURCE_ID, resourceId)
            args.putString(ARG_RESOURCE_TEXT_RANGE, resourceTextRange)
            args.putString(ARG_SELECTION_RICH_TEXT, selectionRichText)
            fragment.arguments = args
            return fragment
        }
    }
}
