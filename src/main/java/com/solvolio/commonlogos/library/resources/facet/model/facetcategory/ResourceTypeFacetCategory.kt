/*
 * Supplies the resource-type facet by turning per-type counts from ResourceTypeFacetSql into
 * FacetTermCount entries. Each entry's term carries a display label and a resource filter for that
 * type id. getTermCounts fetches the counts for a FacetContext and hands each row's value to
 * getFacetTermFromId. That method looks the id up in labelResourceIdByType to find a string
 * resource, resolves it through the application context, and falls back to the id text when there
 * is no entry. The SQL helper and the label table live in the companion object, so every instance
 * shares one of each.
 */
package com.solvolio.commonlogos.library.resources.facet.model.facetcategory

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.library.resources.facet.model.FacetContext
import com.solvolio.commonlogos.library.resources.facet.model.FacetTerm
import com.solvolio.commonlogos.library.resources.facet.model.FacetTermCount
import com.solvolio.commonlogos.library.resources.facet.model.sql.ResourceTypeFacetSql
import com.solvolio.utility.android.ApplicationUtility

/**
 * Unlike ResourceAddedFacetCategory, which keeps a fixed set of prebuilt terms, this category
 * accepts any type id the counts return and builds a term for it on demand. The set of terms
 * therefore follows whatever types appear in the data.
 */
class ResourceTypeFacetCategory : FacetCategory {

    /**
     * These members are initialized once, on first use of the class, and shared by every instance.
     * Neither property reads the other during initialization, so their order here carries no
     * dependency.
     */
    companion object {
        /**
         * One query helper serves both the count query in getTermCounts and the per-term filter
         * built in getFacetTermFromId.
         */
        private val resourceTypeFacetSql = ResourceTypeFacetSql()
        /**
         * Maps a resource type id to the string resource that holds its display name. Lookups
         * match exact keys only: a child id such as text.monograph.commentary.bible has its own
         * entry, and an id with no entry does not borrow the label of a shorter parent such as
         * text.monograph but falls back to its raw text. Resource names swap dots and hyphens for
         * underscores because Android resource names must be valid identifiers. Supporting a new
         * type means adding both a string resource and an entry here. The map is public, so other
         * code may read it too.
         */
        val labelResourceIdByType = mapOf(
            "lbx.ancientliterature" to R.string.resource_type_lbx_ancientliterature,
            "lbx.audio" to R.string.resource_type_lbx_audio,
            "lbx.biblicalclauses" to R.string.resource_type_lbx_biblicalclauses,
            "lbx.biblicalevents" to R.string.resource_type_lbx_biblicalevents,
            "lbx.biblicalpeople" to R.string.resource_type_lbx_biblicalpeople,
            "lbx.biblicalpeoplediagrams" to R.string.resource_type_lbx_biblicalpeoplediagrams,
            "lbx.biblicalplaces" to R.string.resource_type_lbx_biblicalplaces,
            "lbx.biblicalplacesmaps" to R.string.resource_type_lbx_biblicalplacesmaps,
            "lbx.biblicalreferents" to R.string.resource_type_lbx_biblicalreferents,
            "lbx.biblicalthings" to R.string.resource_type_lbx_biblicalthings,
            "lbx.biographies" to R.string.resource_type_lbx_biographies,
            "lbx.calendar-devotional" to R.string.resource_type_lbx_calendar_devotional,
            "lbx.clauses" to R.string.resource_type_lbx_clauses,
            "lbx.counselingthemes" to R.string.resource_type_lbx_counselingthemes,
            "lbx.crossreferences" to R.string.resource_type_lbx_crossreferences,
            "lbx.excerpts" to R.string.resource_type_lbx_excerpts,
            "lbx.fbmedia" to R.string.resource_type_lbx_fbmedia,
            "lbx.grammar" to R.string.resource_type_lbx_grammar,
            "lbx.importantwords" to R.string.resource_type_lbx_importantwords,
            "lbx.interactive" to R.string.resource_type_lbx_interactive,
            "lbx.interlinear" to R.string.resource_type_lbx_interlinear,
            "lbx.ldls_help.addin" to R.string.resource_type_lbx_ldls_help_addin,
            "lbx.lemmalist" to R.string.resource_type_lbx_lemmalist,
            "lbx.lexhamculturalontology" to R.string.resource_type_lbx_lexhamculturalontology,
            "lbx.lexhamsystematictheologyontology" to R.string.resource_type_lbx_lexhamsystematictheologyontology,
            "lbx.literary.typing" to R.string.resource_type_lbx_literary_typing,
            "lbx.lls.overview.book" to R.string.resource_type_lbx_lls_overview_book,
            "lbx.logoscontrolledvocabulary" to R.string.resource_type_lbx_logoscontrolledvocabulary,
            "lbx.media" to R.string.resource_type_lbx_media,
            "lbx.media.courseware" to R.string.resource_type_lbx_media_courseware,
            "lbx.namedtexts" to R.string.resource_type_lbx_namedtexts,
            "lbx.pericopesets" to R.string.resource_type_lbx_pericopesets,
            "lbx.phraseconcordance" to R.string.resource_type_lbx_phraseconcordance,
            "lbx.preachingthemes" to R.string.resource_type_lbx_preachingthemes,
            "lbx.pronunciations" to R.string.resource_type_lbx_pronunciations,
            "lbx.reportedspeech" to R.string.resource_type_lbx_reportedspeech,
            "lbx.supplementaldata" to R.string.resource_type_lbx_supplementaldata,
            "lbx.syntaxdatabase" to R.string.resource_type_lbx_syntaxdatabase,
            "lbx.timelines" to R.string.resource_type_lbx_timelines,
            "lbx.unifiedannotationvocabulary" to R.string.resource_type_lbx_unifiedannotationvocabulary,
            "lbx.universaltimeline" to R.string.resource_type_lbx_universaltimeline,
            "lbx.wordsenses" to R.string.resource_type_lbx_wordsenses,
            "text.manual" to R.string.resource_type_text_manual,
            "text.monograph" to R.string.resource_type_text_monograph,
            "text.monograph.ancient-manuscript" to R.string.resource_type_text_monograph_ancient_manuscript,
            "text.monograph.ancient-manuscript.translation" to R.string.resource_type_text_monograph_ancient_manuscript_translation,
            "text.monograph.atlas" to R.string.resource_type_text_monograph_atlas,
            "text.monograph.autobiography" to R.string.resource_type_text_monograph_autobiography,
            "text.monograph.bible" to R.string.resource_type_text_monograph_bible,
            "text.monograph.bible-study" to R.string.resource_type_text_monograph_bible_study,
            "text.monograph.biblical-theology" to R.string.resource_type_text_monograph_biblical_theology,
            "text.monograph.bibliography" to R.string.resource_type_text_monograph_bibliography,
            "text.monograph.biography" to R.string.resource_type_text_monograph_biography,
            "text.monograph.catechism" to R.string.resource_type_text_monograph_catechism,
            "text.monograph.church-history" to R.string.resource_type_text_monograph_church_history,
            "text.monograph.collected-work" to R.string.resource_type_text_monograph_collected_work,
            "text.monograph.commentary" to R.string.resource_type_text_monograph_commentary,
            "text.monograph.commentary.bible" to R.string.resource_type_text_monograph_commentary_bible,
            "text.monograph.concordance.bible" to R.string.resource_type_text_monograph_concordance_bible,
            "text.monograph.confessional-document" to R.string.resource_type_text_monograph_confessional_document,
            "text.monograph.courseware" to R.string.resource_type_text_monograph_courseware,
            "text.monograph.critical-apparatus" to R.string.resource_type_text_monograph_critical_apparatus,
            "text.monograph.critical-apparatus.bible" to R.string.resource_type_text_monograph_critical_apparatus_bible,
            "text.monograph.cross-references" to R.string.resource_type_text_monograph_cross_references,
            "text.monograph.cross-references.bible" to R.string.resource_type_text_monograph_cross_references_bible,
            "text.monograph.curriculum" to R.string.resource_type_text_monograph_curriculum,
            "text.monograph.devotional" to R.string.resource_type_text_monograph_devotional,
            "text.monograph.dictionary" to R.string.resource_type_text_monograph_dictionary,
            "text.monograph.dictionary.bible" to R.string.resource_type_text_monograph_dictionary_bible,
            "text.monograph.edited-volume" to R.string.resource_type_text_monograph_edited_volume,
            "text.monograph.encyclopedia" to R.string.resource_type_text_monograph_encyclopedia,
            "text.monograph.festschrift" to R.string.resource_type_text_monograph_festschrift,
            "text.monograph.glossary" to R.string.resource_type_text_monograph_glossary,
            "text.monograph.grammar" to R.string.resource_type_text_monograph_grammar,
            "text.monograph.handbook" to R.string.resource_type_text_monograph_handbook,
            "text.monograph.harmony.bible" to R.string.resource_type_text_monograph_harmony_bible,
            "text.monograph.hymnal" to R.string.resource_type_text_monograph_hymnal,
            "text.monograph.illustrations" to R.string.resource_type_text_monograph_illustrations,
            "text.monograph.introduction.new-testament" to R.string.resource_type_text_monograph_introduction_new_testament,
            "text.monograph.introduction.old-testament" to R.string.resource_type_text_monograph_introduction_old_testament,
            "text.monograph.lectionary" to R.string.resource_type_text_monograph_lectionary,
            "text.monograph.lectionary.bible" to R.string.resource_type_text_monograph_lectionary_bible,
            "text.monograph.lecture" to R.string.resource_type_text_monograph_lecture,
            "text.monograph.letters" to R.string.resource_type_text_monograph_letters,
            "text.monograph.lexicon" to R.string.resource_type_text_monograph_lexicon,
            "text.monograph.monographic-series" to R.string.resource_type_text_monograph_monographic_series,
            "text.monograph.notes.bible" to R.string.resource_type_text_monograph_notes_bible,
            "text.monograph.parallel.passages" to R.string.resource_type_text_monograph_parallel_passages,
            "text.monograph.parallel.passages.bible" to R.string.resource_type_text_monograph_parallel_passages_bible,
            "text.monograph.personal-journal" to R.string.resource_type_text_monograph_personal_journal,
            "text.monograph.poetry" to R.string.resource_type_text_monograph_poetry,
            "text.monograph.prayers" to R.string.resource_type_text_monograph_prayers,
            "text.monograph.quotations" to R.string.resource_type_text_monograph_quotations,
            "text.monograph.self.test" to R.string.resource_type_text_monograph_self_test,
            "text.monograph.sermons" to R.string.resource_type_text_monograph_sermons,
            "text.monograph.sermon-outlines" to R.string.resource_type_text_monograph_sermon_outlines,
            "text.monograph.service.book" to R.string.resource_type_text_monograph_service_book,
            "text.monograph.study.bible" to R.string.resource_type_text_monograph_study_bible,
            "text.monograph.study-guide" to R.string.resource_type_text_monograph_study_guide,
            "text.monograph.survey" to R.string.resource_type_text_monograph_survey,
            "text.monograph.survey.new-testament" to R.string.resource_type_text_monograph_survey_new_testament,
            "text.monograph.survey.old-testament" to R.string.resource_type_text_monograph_survey_old_testament,
            "text.monograph.systematic-theology" to R.string.resource_type_text_monograph_systematic_theology,
            "text.monograph.thesaurus" to R.string.resource_type_text_monograph_thesaurus,
            "text.monograph.workbook" to R.string.resource_type_text_monograph_workbook,
            "text.serial.journal" to R.string.resource_type_text_serial_journal,
            "text.serial.magazine" to R.string.resource_type_text_serial_magazine,
            "text.visualization.bible" to R.string.resource_type_text_visualization_bible)
    }

    /**
     * Marks every term this category builds. getFacetTermFromId stamps TYPE directly instead of
     * reading this property, so the two must be changed together.
     */
    override val facetCategoryType: FacetCategoryType = FacetCategoryType.TYPE

    /**
     * Runs the type count query for the context, then converts each row in the order returned. For
     * example, a row with value text.serial.journal and count 12 becomes a term labeled from
     * resource_type_text_serial_journal with count 12. A row with value custom.type and count 2
     * becomes a term labeled custom.type with count 2. An empty result yields an empty list.
     */
    override fun getTermCounts(facetContext: FacetContext): List<FacetTermCount> =
        resourceTypeFacetSql.getFacetCounts(facetContext).map {
            // The row's value is the type id and doubles as the term id, so passing that id to
            // getFacetTermFromId later rebuilds a term with the same id and the same label source.
            FacetTermCount(
                facetTerm = getFacetTermFromId(it.value),
                count = it.count
            )
        }

    /**
     * Builds a term for any id, known or not, and does not throw for an unknown one. The filter is
     * requested from resourceTypeFacetSql with the same id that becomes the term id.
     */
    fun getFacetTermFromId(id: String): FacetTerm {
        // Nothing is cached here: each call creates a new term and resolves its label again, so
        // the label reflects the resources in effect at call time. ResourceAddedFacetCategory, by
        // contrast, fetches its labels once, when its companion is initialized.
        return FacetTerm(
            categoryType = FacetCategoryType.TYPE,
            id = id,
            // Unknown types use the raw id as their title.
            label = labelResourceIdByType[id]?.let {
                // This block runs only when the map holds the id; a missing key makes let yield
                // null, and the elvis operator then supplies the id. The application context is
                // used because no Context is passed in, so it must already be available whenever
                // terms are built.
                ApplicationUtility.getApplicationContext().getString(it)
            } ?: id,
            resourceFilter = resourceTypeFacetSql.getResourceFilterForTermId(id)
        )
    }
}
