/*
 * Lists the command kinds and the string each one uses in JSON.
 */
package com.lansavio.libraryreportsapi.v1.models

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue
import com.fasterxml.jackson.annotation.JsonValue

enum class CommandKind(@field:JsonValue val value: String) {
    BIBLESENSELEXICON("bibleSenseLexicon"),
    BIBLEWORDSTUDYGUIDE("bibleWordStudyGuide"),
    COUNSELINGGUIDE("counselingGuide"),
    EXEGETICALGUIDE("exegeticalGuide"),
    FACTBOOK("factbook"),
    PASSAGEGUIDE("passageGuide"),
    RESOURCE("resource"),
    SEARCH("search"),
    SERMONSTARTERGUIDE("sermonStarterGuide"),
    THEOLOGYGUIDE("theologyGuide"),
    TIMELINE("timeline"),
    TOPICGUIDE("topicGuide"),
    WEBURL("webUrl"),
    WIKIPEDIA("wikipedia"),
    WORKFLOW("workflow"),
    /**
     * Jackson maps unrecognised strings here only when
     * READ_UNKNOWN_ENUM_VALUES_USING_DEFAULT_VALUE is enabled; otherwise they fail to parse.
     */
    @JsonEnumDefaultValue UNKNOWN("unknown"),
}
