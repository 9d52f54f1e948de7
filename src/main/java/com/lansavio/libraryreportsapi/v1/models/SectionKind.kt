package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.fasterxml.jackson.annotation.JsonValue

/**
 * Represents the kind of a section in a report
 *
 * @property bibleBookGuide Indicates that this section represents a bible book guide
 * @property bookstore Indicates that this section represents a bookstore
 * @property christianHistory Indicates that this section represents christian history
 * @property counselingLectures Indicates that this section represents counseling lectures
 * @property counselingMonographs Indicates that this section represents counseling monographs
 * @property counselingTopic Indicates that this section represents a counseling topic
 * @property counselingTopics Indicates that this section represents counseling topics
 * @property culturalConcepts Indicates that this section represents cultural concepts
 * @property dailyDevotionals Indicates that this section represents daily devotionals
 * @property disambiguation Indicates that this section represents items that you might be looking for
 * @property events Indicates that this section represents events
 * @property fromYourLibrary Indicates that this section represents items from your library
 * @property heading Indicates that this section represents a heading
 * @property keyArticle Indicates that this section represents the key article
 * @property media Indicates that this section represents media
 * @property onThisDay Indicates that this section represents on this day
 * @property personalLetters Indicates that this section represents personal letters
 * @property preachingResources Indicates that this section represents preaching resources
 * @property recommendedReading Indicates that this section represents recommended reading
 * @property referredToAs Indicates that this section represents books/titles that refer to this topic by name
 * @property saints Indicates that this section represents saints
 * @property seeAlso Indicates that this section represents see also
 * @property senses Indicates that this section represents senses
 * @property sermons Indicates that this section represents sermons
 * @property systematicTheologies Indicates that this section represents systematic theologies
 * @property webResources Indicates that this section represents web resources
 */
enum class SectionKind(@JsonValue val value: String) {
    AUTHORS("authors"),

    BIBLEBOOKGUIDE("bibleBookGuide"),

    BOOKSTORE("bookstore"),

    CHRISTIANHISTORY("christianHistory"),

    COUNSELINGLECTURES("counselingLectures"),

    COUNSELINGMONOGRAPHS("counselingMonographs"),

    COUNSELINGTOPIC("counselingTopic"),

    COUNSELINGTOPICS("counselingTopics"),

    CULTURALCONCEPTS("culturalConcepts"),

    DAILYDEVOTIONALS("dailyDevotionals"),

    DICTIONARIES("dictionaries"),

    /**
     * This kind holds items the reader might have meant instead of the current topic.
     */
    DISAMBIGUATION("disambiguation"),

    EVENTS("events"),

    FROMYOURLIBRARY("fromYourLibrary"),

    HEADING("heading"),

    JOURNALS("journals"),

    KEYARTICLE("keyArticle"),

    MEDIA("media"),

    ONTHISDAY("onThisDay"),

    PASSAGES("passages"),

    PERSONALLETTERS("personalLetters"),

    PREACHINGRESOURCES("preachingResources"),

    RECOMMENDEDREADING("recommendedReading"),

    /**
     * This kind lists books or titles that refer to the topic by name. It is separate from
     * SEEALSO, which carries grouped links.
     */
    REFERREDTOAS("referredToAs"),

    SAINTS("saints"),

    SEEALSO("seeAlso"),

    SENSES("senses"),

    SERMONS("sermons"),

    SYSTEMATICTHEOLOGIES("systematicTheologies"),

    WEBRESOURCES("webResources"),

    WORKS("works"),

    /**
     * Jackson reads any unrecognized section string as this value, so sections added later arrive
     * as UNKNOWN instead of failing the whole report. This works only when the ObjectMapper
     * enables READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE; without that, an unknown kind throws
     * while reading. Serializing UNKNOWN writes "unknown".
     */
    @JsonEnumDefaultValue
    UNKNOWN("unknown");
}
