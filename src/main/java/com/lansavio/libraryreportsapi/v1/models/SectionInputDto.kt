package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Section input object. Set the `kind` parameter and the corresponding parameter for sectionType.
 */
data class SectionInputDto @JsonCreator constructor(
    /** Section Type */
    @JsonProperty("kind")
    public val kind: SectionKind,

    /** Authors object for setting value of an authors section. */
    @JsonProperty("authors")
    public val authors: AuthorsSectionInputDto? = null,

    /** Bible book guide object for setting value of a bible book guide section. */
    @JsonProperty("bibleBookGuide")
    public val bibleBookGuide: BibleBookGuideSectionInputDto? = null,

    /** Bookstore object for setting value of a bookstore section. */
    @JsonProperty("bookstore")
    public val bookstore: BookstoreSectionInputDto? = null,

    /** Christian history object for setting value of a Christian history section. */
    @JsonProperty("christianHistory")
    public val christianHistory: ChristianHistorySectionInputDto? = null,

    /** Counseling lectures object for setting value of a counseling lectures section. */
    @JsonProperty("counselingLectures")
    public val counselingLectures: CounselingLecturesSectionInputDto? = null,

    /** Counseling monographs object for setting value of a counseling monographs section. */
    @JsonProperty("counselingMonographs")
    public val counselingMonographs: CounselingMonographsSectionInputDto? = null,

    /** Cultural concepts object for setting value of a cultural concepts section. */
    @JsonProperty("culturalConcepts")
    public val culturalConcepts: CulturalConceptsSectionInputDto? = null,

    /** Daily devotionals object for setting value of daily devotionals section. */
    @JsonProperty("dailyDevotionals")
    public val dailyDevotionals: DailyDevotionalsSectionInputDto? = null,

    /** Dictionaries object for setting value of dictionaries section type. */
    @JsonProperty("dictionaries")
    public val dictionaries: DictionariesSectionInputDto? = null,

    /** Disambiguation object for setting value of a disambiguation section. */
    @JsonProperty("disambiguation")
    public val disambiguation: DisambiguationSectionInputDto? = null,

    /** Events object for setting value of events section type. */
    @JsonProperty("events")
    public val events: EventsSectionInputDto? = null,

    /** From your library object for setting value of from your library section. */
    @JsonProperty("fromYourLibrary")
    public val fromYourLibrary: FromYourLibrarySectionInputDto? = null,

    /** Heading object for setting heading of the report */
    @JsonProperty("heading")
    public val heading: HeadingSectionInputDto? = null,

    /** Journals object for setting value of a journals section. */
    @JsonProperty("journals")
    public val journals: JournalsSectionInputDto? = null,

    /** On this day object for setting value of on this day section type. */
    @JsonProperty("onThisDay")
    public val onThisDay: OnThisDaySectionInputDto? = null,

    /** Passages object for setting value of a passages section. */
    @JsonProperty("passages")
    public val passages: PassagesSectionInputDto? = null,

    /** Personal letters object for setting value of personal letters section. */
    @JsonProperty("personalLetters")
    public val personalLetters: PersonalLettersSectionInputDto? = null,

    /** Preaching resources object for setting value of a preaching resources section. */
    @JsonProperty("preachingResources")
    public val preachingResources: PreachingResourcesSectionInputDto? = null,

    /** Recommended reading object for setting value of a recommended reading section. */
    @JsonProperty("recommendedReading")
    public val recommendedReading: RecommendedReadingSectionInputDto? = null,

    /** Referred to as object for setting value of a referred to as section. */
    @JsonProperty("referredToAs")
    public val referredToAs: ReferredToAsSectionInputDto? = null,

    /** Saints object for setting value of a saints section. */
    @JsonProperty("saints")
    public val saints: SaintsSectionInputDto? = null,

    /** Senses object for setting value of senses section type. */
    @JsonProperty("senses")
    public val senses: SensesSectionInputDto? = null,

    /** Sermons object for setting value of a sermons section. */
    @JsonProperty("sermons")
    public val sermons: SermonsSectionInputDto? = null,

    /** Systematic theologies object for setting value of systematic theologies section type. */
    @JsonProperty("systematicTheologies")
    public val systematicTheologies: SystematicTheologiesSectionInputDto? = null,

    /** Web resources object for setting value of a web resources section. */
    @JsonProperty("webResources")
    public val webResources: WebResourcesSectionInputDto? = null,

    /** Works object for setting value of works section. */
    @JsonProperty("works")
    public val works: WorksSectionInputDto? = null,
)
