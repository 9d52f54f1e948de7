/*
 * Shows one factbook result page in the word lookup results. onCreate reads the FactbookData from
 * the fragment arguments, and onCreateView uses it to fill the icon, titles and two rich-text
 * sections. Taps on buttons and menu items are passed to the presenter. Both the presenter and
 * positionHelper are set from outside, and while presenter is null every tap does nothing. The
 * link handlers cast parentFragment to WordLookupFragment, so this page must be hosted by one.
 */
package com.solvolio.commonlogos.wordlookup.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.solvolio.architecture.bottomsheet.LansavioBottomSheetDialog
import com.solvolio.architecture.bottomsheet.LansavioBottomSheetItem
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.DebouncedOnClickListener
import com.solvolio.commonlogos.databinding.FragmentWordLookupFactbookPageBinding
import com.solvolio.commonlogos.wordlookup.model.FactbookData
import com.solvolio.commonlogos.wordlookup.presenter.WordLookupPresenter

class FactbookDataFragment : Fragment(), WordLookupResultsPagerAdapter.IPositionHelper {
    private lateinit var factbookData: FactbookData

    override lateinit var positionHelper: PositionHelper
    var presenter: WordLookupPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The non-null assertion throws if the fragment was created without newInstance, because
        // then the argument is missing.
        factbookData = requireArguments().getParcelable(FACTBOOK_DATA_ARGS)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val binding = FragmentWordLookupFactbookPageBinding.inflate(inflater, container, false)

        binding.articleIcon.setImageResource(factbookData.iconId)
        binding.articleTitle.text = factbookData.title
        binding.articleSubtitle.text = factbookData.subtitle
        // Both rich-text views below use the same settings object from the application context.
        val settings = LogosServices.getSettingsModel(requireContext().applicationContext)

        binding.description.setRichText(factbookData.description)
        binding.description.setSettings(settings)
        // A null or empty description hides its view entirely instead of leaving a blank block.
        val showDescription = !factbookData.description.isNullOrEmpty()
        binding.description.isVisible = showDescription
        binding.description.setOnRichTextLinkClickedListener(WordLookupRichTextLinkHandler(requireContext(), parentFragment as WordLookupFragment))

        // The key article and its heading are shown or hidden together, based on the same
        // emptiness check.
        val showKeyArticle = !factbookData.keyArticle.isNullOrEmpty()
        binding.keyArticle.setRichText(factbookData.keyArticle)
        binding.keyArticle.setSettings(settings)
        binding.keyArticle.isVisible = showKeyArticle
        binding.keyArticleTitle.isVisible = showKeyArticle
        binding.keyArticle.setOnRichTextLinkClickedListener(WordLookupRichTextLinkHandler(requireContext(), parentFragment as WordLookupFragment))

        binding.openFactbookPage.setOnClickListener {
            presenter?.onFactbook(factbookData.uavReference)
        }
        // The lookup text is put into the label, so the button names the word whose entries it
        // lists.
        binding.showAllEntries.text = getString(R.string.word_lookup_show_all_entries_for, factbookData.lookupText)
        binding.showAllEntries.setOnClickListener {
            presenter?.onFactbookDisambiguationPage(factbookData.lookupText)
        }
        binding.kebab.setOnClickListener(DebouncedOnClickListener { showMenu() })

        return binding.root
    }

    /**
     * Builds a bottom sheet titled with the factbook title; the search action passes that title as
     * lookupWord.
     */
    private fun showMenu() {
        val items = listOf(
            LansavioBottomSheetItem(R.string.word_lookup_open_factbook) {
                presenter?.onFactbook(factbookData.uavReference)
            },
            LansavioBottomSheetItem(R.string.word_lookup_search_for_word) {
                presenter?.onSearch(WordLookupActionInfo(factbookData.title))
            },
            LansavioBottomSheetItem(R.string.word_lookup_show_all_entries_for_word) {
                presenter?.onFactbookDisambiguationPage(factbookData.lookupText)
            },
            LansavioBottomSheetItem(R.string.word_lookup_prefer_factbook) {
                presenter?.preferFactbook(true)
            }
        )
        LansavioBottomSheetDialog(requireContext(), items, factbookData.title).show()
    }

    companion object {
        private const val FACTBOOK_DATA_ARGS = "factbookData"

        /**
         * The data is stored in the arguments Bundle, which the framework keeps when it recreates
         * the fragment.
         */
        fun newInstance(factbookData: FactbookData): FactbookDataFragment {
            return FactbookDataFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(FACTBOOK_DATA_ARGS, factbookData)
                }
            }
        }
    }
}
