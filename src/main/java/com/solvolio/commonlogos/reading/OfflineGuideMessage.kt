/*
 * Builds a reading-panel fragment whose arguments carry a panel kind and an optional saved guide
 * key. newInstance writes both into the Bundle. getReadingPanelKind and onCreateView read them
 * back. onCreateView sets the title from TITLE_BY_PANEL_KIND and the subtitle from the rendered
 * key, then inflates the offline layout. The same map backs showMessageFor, so a kind gets a title
 * exactly when showMessageFor returns true for it.
 */
package com.solvolio.commonlogos.reading

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.guides.GuideKey

/**
 * Shows the offline message layout for a guide panel, titled by its panel kind.
 */
class OfflineGuideMessage : ReadingPanelFragment() {

    override fun getReadingPanelKind(): ReadingPanelKind {
        var result: ReadingPanelKind? = null
        if (arguments != null) {
            val panelKindObject = requireArguments().get(FRAGMENT_ARG_NAME_PANEL_KIND)
            if (panelKindObject != null) {
                // A value of any other type casts to null, which then falls back to PASSAGE_GUIDE.
                result = panelKindObject as? ReadingPanelKind?
            }
        }
        return result ?: ReadingPanelKind.PASSAGE_GUIDE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)

        arguments?.let {
            // Unlike getReadingPanelKind, there is no default here: a missing kind, or one absent
            // from the map, leaves the title unset.
            val key: ReadingPanelKind = it.get(FRAGMENT_ARG_NAME_PANEL_KIND) as? ReadingPanelKind ?: return@let
            val titleStringResourceId = TITLE_BY_PANEL_KIND[key] ?: return@let
            title = resources.getString(titleStringResourceId)
        }

        // This argument exists only when newInstance received a non-null guide key; otherwise the
        // subtitle is left unchanged.
        arguments?.getString(FRAGMENT_ARG_NAME_GUIDE_KEY)?.let {
            // Rebuilds a key from the string that newInstance stored and uses its rendered form as
            // the subtitle.
            subtitle = GuideKey.create(it).render()
        }

        val rootView: View = inflater.inflate(R.layout.offline_guide_message, container, false)
        return rootView
    }

    companion object {
        private const val FRAGMENT_ARG_NAME_PANEL_KIND = "PanelKind"
        private const val FRAGMENT_ARG_NAME_GUIDE_KEY = "GuideKey"

        private val TITLE_BY_PANEL_KIND = mapOf(
            Pair(ReadingPanelKind.PASSAGE_GUIDE, R.string.passage_guide),
            Pair(ReadingPanelKind.EXEGETICAL_GUIDE, R.string.exegetical_guide),
            Pair(ReadingPanelKind.WORD_STUDY_GUIDE, R.string.word_study),
            Pair(ReadingPanelKind.TEXT_COMPARISON_GUIDE, R.string.text_comparison),
            Pair(ReadingPanelKind.TOPIC_GUIDE, R.string.topic_guide),
        )

        @JvmStatic
        fun newInstance(panelKind: ReadingPanelKind, panelArgs: GuidePanelArguments): OfflineGuideMessage {
            val fragment = OfflineGuideMessage()
            val args = Bundle()
            args.putSerializable(FRAGMENT_ARG_NAME_PANEL_KIND, panelKind)
            panelArgs.guideKey?.let { args.putString(FRAGMENT_ARG_NAME_GUIDE_KEY, it.save().toString()) }
            fragment.arguments = args
            return fragment
        }

        /**
         * Whether a message title exists for the given panel kind.
         */
        @JvmStatic
        fun showMessageFor(panelKind: ReadingPanelKind): Boolean {
            return TITLE_BY_PANEL_KIND.contains(panelKind)
        }
    }
}
