/*
 * Maps the icon kinds a report can carry to the camelCase strings used in JSON. Jackson writes and
 * reads each constant through its value string. An unlisted string maps to UNKNOWN only when the
 * mapper enables reading unknown enum values using the default.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.fasterxml.jackson.annotation.JsonValue

public enum class ReportIconKind(
    @field:JsonValue
    val value: String
) {
    /**
     * NONE is a listed kind sent as "none", separate from the UNKNOWN fallback.
     */
    NONE("none"),
    BIBLEREFERENCE("bibleReference"),
    BIBLEWORDSTUDYGUIDE("bibleWordStudyGuide"),
    BIBLICALEVENT("biblicalEvent"),
    BOOK("book"),
    CALENDAR("calendar"),
    CITY("city"),
    CITEDBYPANEL("citedByPanel"),
    CLASSOFTHING("classOfThing"),
    COUNSELINGGUIDE("counselingGuide"),
    COUNSELINGTHEME("counselingTheme"),
    DATATYPEREFERENCE("dataTypeReference"),
    EVENT("event"),
    EXEGETICALGUIDE("exegeticalGuide"),
    EXTERNALLINK("externalLink"),
    FACTBOOKPANEL("factbookPanel"),
    GRAMMARCONCEPT("grammarConcept"),
    GROUPOFPEOPLE("groupOfPeople"),
    LABELREFERENCE("labelReference"),
    LEMMA("lemma"),
    LIST("list"),
    LSTOTOPIC("lstoTopic"),
    MAN("man"),
    MANMADEPLACE("manMadePlace"),
    MORPH("morph"),
    NATURALPLACE("naturalPlace"),
    OTHERPLACE("otherPlace"),
    PASSAGEGUIDE("passageGuide"),
    PREACHINGTHEME("preachingTheme"),
    ROOT("root"),
    SEARCH("search"),
    SERMONSTARTERGUIDE("sermonStarterGuide"),
    SUPERNATURALBEING("supernaturalBeing"),
    THEOLOGYGUIDE("theologyGuide"),
    THING("thing"),
    TOPIC("topic"),
    TOPICGUIDE("topicGuide"),
    WIKIPEDIA("wikipedia"),
    WOMAN("woman"),
    WORDSENSE("wordSense"),
    WORKFLOWBIBLEREFERENCE("workflowBibleReference"),
    WORKFLOWBIBLEWORD("workflowBibleWord"),
    WORKFLOWEVENT("workflowEvent"),
    WORKFLOWPERSON("workflowPerson"),
    WORKFLOWPLACE("workflowPlace"),
    WORKFLOWPREACHINGTHEME("workflowPreachingTheme"),
    WORKFLOWTHEOLOGY("workflowTheology"),
    WORKFLOWTHING("workflowThing"),
    WORKFLOWTOPIC("workflowTopic"),
    WRITING("writing"),
    /**
     * UNKNOWN is written as "unknown", so the original unrecognized string is lost on
     * re-serialization.
     */
    @JsonEnumDefaultValue
    UNKNOWN("unknown");
}
