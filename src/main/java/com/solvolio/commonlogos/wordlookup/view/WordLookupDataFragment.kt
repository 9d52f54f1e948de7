/*
 * Shows one looked-up word as a fragment page. It rebuilds its word data, key-link result and
 * fallback word from JSON strings in its arguments, then lists the word's properties as name/value
 * rows. Below them it shows either a lexicon preview or a message saying there is none. Create it
 * through newInstance, because onCreate reads the arguments with requireArguments, which throws
 * when none are set. A kebab button opens a bottom sheet whose actions go to presenter, which the
 * host must set; while presenter is null, the chosen actions do nothing.
 */
package com.solvolio.commonlogos.wordlookup.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.solvolio.architecture.bottomsheet.LansavioBottomSheetDialog
import com.solvolio.architecture.bottomsheet.LansavioBottomSheetItem
import com.solvolio.commonlogos.CommonLogosServices
import com.solvolio.commonlogos.ISharedProductConfiguration
import com.solvolio.commonlogos.LogosServices
import com.solvolio.commonlogos.ProductConfiguration
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.DebouncedOnClickListener
import com.solvolio.commonlogos.firebase.OurFirebaseRemoteConfig
import com.solvolio.commonlogos.view.LogosRichTextView
import com.solvolio.commonlogos.wordlookup.model.WordData
import com.solvolio.commonlogos.wordlookup.presenter.WordLookupPresenter
import com.solvolio.digitallibrary.KeyLinkResultData
import com.solvolio.digitallibrary.utility.LibraryCatalogUtility
import com.solvolio.richtext.RichTextSerializer
import com.solvolio.utility.ConnectivityUtility
import com.solvolio.utility.JsonUtility
import com.solvolio.utility.StringUtility
import com.solvolio.utility.android.RichText
import com.solvolio.utility.android.RichTextToSpannedSettings

class WordLookupDataFragment : Fragment(), WordLookupResultsPagerAdapter.IPositionHelper {

    override lateinit var positionHelper: PositionHelper
    private var defaultWord: String? = null
    private var wordData: WordData? = null
    private var keyLinkData: KeyLinkResultData? = null

    var presenter: WordLookupPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keys read here must match the ones newInstance writes; a key that is absent gives a
        // null string to fromJson.
        wordData = JsonUtility.fromJson(requireArguments().getString("wordData"), WordData::class.java)
        keyLinkData = JsonUtility.fromJson(requireArguments().getString("keyLinkData"), KeyLinkResultData::class.java)
        defaultWord = requireArguments().getString("defaultWord")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_word_lookup_page, container, false) as ViewGroup
        // Copied into a local val so the null check below can smart-cast it, since the field is a
        // mutable var.
        val wordData = this.wordData
        val properties = wordData?.wordProperties
        if (wordData != null && properties != null) {
            val dataView = rootView.findViewById<ViewGroup>(R.id.word_data_view)
            // When the word has no text of its own, its study surface text is shown as a "Text"
            // row in its place.
            if (wordData.text == null) {
                wordData.studySurfaceText?.let { showPropertyValue(inflater, dataView, "Text", it) }
            }
            for (property in properties) {
                val propertyName = property.property
                // Language rows are always skipped, matched without regard to case.
                if ("language".equals(propertyName, ignoreCase = true)) continue
                val settings = RichTextToSpannedSettings()
                // Only the exact, case-sensitive names MSS and Lemma get Sirba as their default
                // font family.
                if ("MSS" == propertyName ||
                    "Lemma" == propertyName
                ) {
                    settings.defaultFontFamily = "Sirba"
                }
                val value = StringUtility.renderWithBestFonts(RichText.fromRichTextChildren(property.value, RichTextSerializer.defaultInstance(), settings, null))
                showPropertyValue(inflater, dataView, propertyName, value)
            }

            val resourceTitle = rootView.findViewById<TextView>(R.id.resource_title)
            val wordDef = rootView.findViewById<LogosRichTextView>(R.id.word_def_view)
            val noLexiconMessage = rootView.findViewById<TextView>(R.id.no_lexicon_message)
            // A preview needs both previewText and resourceId; a null keyLinkData counts as no
            // preview.
            val hasKeyLinkData: Boolean = keyLinkData?.let {
                it.previewText != null && it.resourceId != null
            } ?: false
            if (hasKeyLinkData) {
                keyLinkData?.let {
                    resourceTitle.text = LibraryCatalogUtility.getAbbreviatedResourceTitle(it.resourceId)
                    wordDef.setSettings(LogosServices.getSettingsModel(requireContext().applicationContext))
                    // The cast throws unless this page is hosted as a child of a
                    // WordLookupFragment.
                    wordDef.setOnRichTextLinkClickedListener(WordLookupRichTextLinkHandler(requireContext(), parentFragment as WordLookupFragment))
                    wordDef.richText = it.previewText
                }
            } else {
                // Without a preview, the message depends on connectivity: online means no data was
                // found, offline means no lexicon is available.
                if (ConnectivityUtility.isConnected(context)) {
                    noLexiconMessage.setText(R.string.word_lookup_no_data)
                } else {
                    noLexiconMessage.setText(R.string.word_lookup_no_lexicon_message)
                }
            }
            // All three views are set on both branches, so exactly one of the two states is ever
            // visible.
            resourceTitle.visibility = if (hasKeyLinkData) View.VISIBLE else View.GONE
            wordDef.visibility = if (hasKeyLinkData) View.VISIBLE else View.GONE

            noLexiconMessage.visibility = if (hasKeyLinkData) View.GONE else View.VISIBLE
        }

        // The menu is wired up even when word data is missing; its actions then rely on
        // defaultWord.
        val kebab = rootView.findViewById<ImageView>(R.id.kebab)
        kebab.setOnClickListener(DebouncedOnClickListener { showMenu() })

        return rootView
    }

    /**
     * Appends one row to container and skips it if either the name or the value is null. The
     * word_data_item layout must hold the name TextView at child 0 and the value TextView at child
     * 1.
     */
    private fun showPropertyValue(inflater: LayoutInflater, container: ViewGroup, propertyName: String?, valueText: CharSequence?) {
        if (propertyName == null || valueText == null) return
        inflater.inflate(R.layout.word_data_item, container, true)
        // the newly inflated item is the last child of the container
        val dataItem = container.getChildAt(container.childCount - 1) as LinearLayout
        val propertyNameView = dataItem.getChildAt(0) as TextView
        val propertyValueView = dataItem.getChildAt(1) as TextView
        propertyNameView.text = propertyName
        propertyValueView.text = valueText
    }

    /**
     * Items appear in a fixed order: look up, search, word study, prefer word info. Search is
     * always offered. The sheet title is the study surface text if one exists, otherwise the
     * lookup word.
     */
    private fun showMenu() {
        val items: MutableList<LansavioBottomSheetItem> = ArrayList()
        val actionInfo = createActionInfo()

        val keyLinkResult = actionInfo.keyLinkResult
        // keyLinkResult is set only when a wordStudyKey exists, so looking up needs that key as
        // well as a resource id.
        if (canLookup() && keyLinkResult != null) {
            items.add(LansavioBottomSheetItem(R.string.word_lookup_look_up_word) { presenter?.onLookup(keyLinkResult) })
        }
        items.add(LansavioBottomSheetItem(R.string.word_lookup_search_for_word) { presenter?.onSearch(actionInfo) })

        if (canStudy()) {
            items.add(LansavioBottomSheetItem(R.string.word_lookup_open_word_study) { presenter?.onWordStudy(actionInfo) })
        }
        if (OurFirebaseRemoteConfig.isFactbookWordlookupEnabled()) {
            items.add(LansavioBottomSheetItem(R.string.word_lookup_prefer_word_info) { presenter?.preferFactbook(false) })
        }
        LansavioBottomSheetDialog(requireContext(), items, actionInfo.lookupWordSurfaceText ?: actionInfo.lookupWord).show()
    }

    /**
     * Picks the word in this order: non-blank wordData.text, then defaultWord, then the study
     * key's surface text. For example, text "  " with defaultWord null and surface text "logos"
     * gives "logos". The lemma, number, surface text and key-link result are filled in only when a
     * wordStudyKey is present.
     */
    private fun createActionInfo(): WordLookupActionInfo {
        val actionInfo = WordLookupActionInfo()
        var word: CharSequence? = defaultWord
        wordData?.let {
            if (!it.text.isNullOrBlank()) {
                word = it.text
            }
            it.wordStudyKey?.let { wordStudyKey ->
                if (word == null) {
                    word = wordStudyKey.surfaceText
                }
                actionInfo.lookupWordLemma = wordStudyKey.lemma
                actionInfo.lookupWordNumber = wordStudyKey.wordNumber
                actionInfo.lookupWordSurfaceText = wordStudyKey.surfaceText
                actionInfo.keyLinkResult = keyLinkData
            }
        }
        actionInfo.lookupWord = word.toString()
        return actionInfo
    }

    /**
     * True only when the key-link result has a resource id that is neither null nor empty.
     */
    private fun canLookup(): Boolean {
        return keyLinkData?.let {
            !it.resourceId.isNullOrEmpty()
        } ?: false
    }

    /**
     * All three must hold: a study key or a fallback word, a network connection, and a product
     * that includes the word study guide.
     */
    private fun canStudy(): Boolean {
        return (wordData?.wordStudyKey != null || defaultWord != null)
                && ConnectivityUtility.isConnected()
                && productConfiguration.guides.contains(ISharedProductConfiguration.ProductConfigurationGuide.WORD_STUDY)
    }

    companion object {
        /**
         * Fetched once when the companion object is initialized and shared by every instance.
         */
        private val productConfiguration: ProductConfiguration = CommonLogosServices.getProductConfiguration()

        @JvmStatic
        fun newInstance(wordData: WordData, keyLinkResultData: KeyLinkResultData, defaultWord: String?): WordLookupDataFragment {
            val fragment = WordLookupDataFragment()
            Bundle().apply {
                putString("wordData", JsonUtility.toJson(wordData))
                putString("keyLinkData", JsonUtility.toJson(keyLinkResultData))
                putString("defaultWord", defaultWord)
                fragment.arguments = this
            }
            return fragment
        }
    }
}
