/*
 * Supplies the pager's pages from two result lists, word data paired with key-link results and
 * factbook entries, placing one whole list ahead of the other according to factbookFirst.
 * setResults and updateFactbookFirst both call notifyDataSetChanged. getItemPosition then
 * relocates existing fragments through their PositionHelper, and getItemId ties each fragment's id
 * to its entry rather than its page, so the FragmentManager can reuse it after a reorder. Each
 * page receives the presenter when it becomes the primary item.
 */
package com.solvolio.commonlogos.wordlookup.view

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.solvolio.commonlogos.wordlookup.model.FactbookData
import com.solvolio.commonlogos.wordlookup.model.WordData
import com.solvolio.commonlogos.wordlookup.presenter.WordLookupPresenter
import com.solvolio.digitallibrary.KeyLinkResultData

/**
 * Paged content for Word Lookup results.
 */
class WordLookupResultsPagerAdapter(fm: FragmentManager,
                                    val presenter: WordLookupPresenter,
                                    var initialLookupText: String,
                                    var factbookFirst: Boolean)
    : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * All three lists stay empty until setResults, so the pager has no pages before loading
     * completes.
     */
    private var wordDataResults: List<WordData> = emptyList()
    private var keyLinkResults: List<KeyLinkResultData> = emptyList()
    private var factbookResults: List<FactbookData> = emptyList()

    fun setResults(wordDataResults: List<WordData>, keyLinkResults: List<KeyLinkResultData>, factbookResults: List<FactbookData>) {
        this.wordDataResults = wordDataResults
        this.keyLinkResults = keyLinkResults
        this.factbookResults = factbookResults
        notifyDataSetChanged()
    }

    /**
     * With factbookFirst true, 2 factbook and 3 word entries, position 3 maps to word index 1;
     * with it false, position 3 maps to factbook index 0.
     */
    override fun getItem(position: Int): Fragment {
        return if (factbookFirst) {
            // put the Factbook entries first
            if (position < factbookResults.size)
                getFactboookItem(position)
            else
                getWordItem(position - factbookResults.size)
        } else {
            // put the Word entries first
            if (position < wordDataResults.size)
                getWordItem(position)
            else
                getFactboookItem(position - wordDataResults.size)
        }
    }

    fun updateFactbookFirst(first: Boolean) {
        this.factbookFirst = first
        notifyDataSetChanged()
    }

    override fun getItemPosition(item: Any): Int {
        // Items without a helper return POSITION_NONE, which makes the ViewPager remove and
        // recreate them on notifyDataSetChanged.
        var result = POSITION_NONE
        if (item is IPositionHelper) {
            result = item.positionHelper.getPosition(factbookFirst)
        }
        return result
    }

    /**
     * Ids follow the item rather than its page, so a fragment keeps its tag when the order flips.
     */
    override fun getItemId(position: Int): Long {
        // Word entries get even ids and factbook entries odd ids, taken from their index within
        // their own list. With 2 factbook and 3 word entries, word index 1 is position 3 when
        // factbook comes first and position 1 otherwise, yet it gets id 2 both times.
        val isFactbook = if (factbookFirst) position < factbookResults.size else position >= wordDataResults.size
        val index = if (factbookFirst) {
            if (isFactbook) position else position - factbookResults.size
        } else {
            if (isFactbook) position - wordDataResults.size else position
        }
        return if (isFactbook) index * 2L + 1 else index * 2L
    }

    private fun getFactboookItem(pagerPosition: Int): FactbookDataFragment {
        var result = FactbookDataFragment.newInstance(factbookResults[pagerPosition])
        // The helper receives the entry's kind, its index in its own list and the size of the
        // other list.
        result.positionHelper = PositionHelper(true, pagerPosition, wordDataResults.size)
        return result
    }

    private fun getWordItem(pagerPosition: Int): WordLookupDataFragment {
        // Only the first word page receives the text the user looked up.
        val initialWord = if (pagerPosition == 0) initialLookupText else null
        // Key-link results are indexed in parallel with the word data, by the same index.
        var result = WordLookupDataFragment.newInstance(wordDataResults[pagerPosition], keyLinkResults[pagerPosition], initialWord)
        result.positionHelper = PositionHelper(false, pagerPosition, factbookResults.size)
        return result
    }

    override fun getCount(): Int {
        return wordDataResults.size + factbookResults.size
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
        super.setPrimaryItem(container, position, item)
        // The presenter is handed over here rather than in getItem, because FragmentPagerAdapter
        // reuses fragments it finds by tag without calling getItem.
        if (item is WordLookupDataFragment) {
            item.presenter = presenter
        } else if (item is FactbookDataFragment) {
            item.presenter = presenter
        }
    }

    interface IPositionHelper {
        var positionHelper: PositionHelper
    }
}
