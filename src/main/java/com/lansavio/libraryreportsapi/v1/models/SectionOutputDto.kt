/*
 * Carries one report section as JSON: a required kind, plus one nullable slot for each section
 * payload and one for an error, each mapped to a JSON property of the same name. Every slot
 * defaults to null, so a producer sets only the payload matching the kind, or the error, and
 * leaves the rest empty. The constructor does not check that kind and the filled slot agree, so a
 * reader checks kind first, then reads the slot it names and treats null as absent. As a data
 * class, instances compare by all fields and can be copied with a single slot changed.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/** A section output; should contain a section of the matching kind, or an error if there was a problem */
data class SectionOutputDto
@JsonCreator
constructor(
    @JsonProperty("kind") val kind: SectionKind,
    @JsonProperty("error") val error: SectionErrorDto? = null,
    @JsonProperty("authors") val authors: AuthorsSectionOutputDto? = null,
    @JsonProperty("bibleBookGuide")
    val bibleBookGuide: BibleBookGuideSectionOutputDto? = null,
    @JsonProperty("bookstore") val bookstore: BookstoreSectionOutputDto? = null,
    @JsonProperty("christianHistory")
    val christianHistory: ChristianHistorySectionOutputDto? = null,
    @JsonProperty("counselingLectures")
    val counselingLectures: CounselingLecturesSectionOutputDto? = null,
    @JsonProperty("counselingMonographs")
    val counselingMonographs: CounselingMonographsSectionOutputDto? = null,
    @JsonProperty("counselingTopic")
    val counselingTopic: CounselingTopicSectionOutputDto? = null,
    @JsonProperty("counselingTopics")
    val counselingTopics: CounselingTopicsSectionOutputDto? = null,
    @JsonProperty("culturalConcepts")
    val culturalConcepts: CulturalConceptsSectionOutputDto? = null,
    @JsonProperty("dailyDevotionals")
    val dailyDevotionals: DailyDevotionalsSectionOutputDto? = null,
    @JsonProperty("dictionaries") val dictionaries: DictionariesSectionOutputDto? = null,
    @JsonProperty("disambiguation")
    val disambiguation: DisambiguationSectionOutputDto? = null,
    @JsonProperty("events") val events: EventsSectionOutputDto? = null,
    @JsonProperty("fromYourLibrary")
    val fromYourLibrary: FromYourLibrarySectionOutputDto? = null,
    @JsonProperty("heading") val heading: HeadingSectionOutputDto? = null,
    @JsonProperty("journals") val journals: JournalsSectionOutputDto? = null,
    @JsonProperty("keyArticle") val keyArticle: KeyArticleSectionOutputDto? = null,
    @JsonProperty("media") val media: MediaSectionOutputDto? = null,
    @JsonProperty("onThisDay") val onThisDay: OnThisDaySectionOutputDto? = null,
    @JsonProperty("passages") val passages: PassagesSectionOutputDto? = null,
    @JsonProperty("personalLetters")
    val personalLetters: PersonalLettersSectionOutputDto? = null,
    @JsonProperty("preachingResources")
    val preachingResources: PreachingResourcesSectionOutputDto? = null,
    @JsonProperty("recommendedReading")
    val recommendedReading: RecommendedReadingSectionOutputDto? = null,
    @JsonProperty("referredToAs")
    val referredToAs: ReferredToAsSectionOutputDto? = null,
    @JsonProperty("saints") val saints: SaintsSectionOutputDto? = null,
    @JsonProperty("seeAlso") val seeAlso: SeeAlsoSectionOutputDto? = null,
    @JsonProperty("senses") val senses: SensesSectionOutputDto? = null,
    @JsonProperty("sermons") val sermons: SermonsSectionOutputDto? = null,
    @JsonProperty("systematicTheologies")
    val systematicTheologies: SystematicTheologiesSectionOutputDto? = null,
    @JsonProperty("webResources")
    val webResources: WebResourcesSectionOutputDto? = null,
    @JsonProperty("works") val works: WorksSectionOutputDto? = null,
)
