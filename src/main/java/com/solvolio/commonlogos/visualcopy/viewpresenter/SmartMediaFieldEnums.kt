/*
 * Maps the loosely typed strings of a smart media field (its name, line kind and alignments) to
 * enums, and maps a field name to a localized label. Each fromString compares case-insensitively
 * and never throws. A null or unrecognized string falls back to a fixed default for that enum, so
 * callers always get a value. The enums hold no state.
 */
package com.solvolio.commonlogos.visualcopy.viewpresenter

import com.solvolio.commonlogos.R
import com.solvolio.commonlogos.app.getString

/**
 * The outer class has no members of its own; it only groups the four enums under one name.
 */
class SmartMediaFieldEnums {
    enum class Name {
        ABBREVIATED_TITLE,
        AUTHOR,
        BODY_TEXT,
        CITATION,
        GLOSS,
        LEMMA,
        PASSAGE_REFERENCE,
        QUOTE,
        REFERENCE,
        TITLE,
        TRANSLITERATION;

        companion object {
            /**
             * A null name fails every equals test and so, like any unmatched string, yields
             * BODY_TEXT. For example "Passage Reference" gives PASSAGE_REFERENCE, but
             * "passageReference", which has no space, gives BODY_TEXT.
             */
            fun fromString(name: String?): Name {
                return when {
                    name.equals("abbreviatedTitle", ignoreCase = true) -> ABBREVIATED_TITLE
                    name.equals("author", ignoreCase = true) -> AUTHOR
                    name.equals("bodyText", ignoreCase = true) -> BODY_TEXT
                    name.equals("citation", ignoreCase = true) -> CITATION
                    name.equals("gloss", ignoreCase = true) -> GLOSS
                    name.equals("lemma", ignoreCase = true) -> LEMMA
                    name.equals("passage reference", ignoreCase = true) -> PASSAGE_REFERENCE
                    name.equals("quote", ignoreCase = true) -> QUOTE
                    name.equals("reference", ignoreCase = true) -> REFERENCE
                    name.equals("title", ignoreCase = true) -> TITLE
                    name.equals("transliteration", ignoreCase = true) -> TRANSLITERATION
                    else -> BODY_TEXT
                }
            }

            /**
             * The when has no else, so a new Name constant will not compile until it gets a branch
             * here. ABBREVIATED_TITLE uses the same title string as TITLE, and PASSAGE_REFERENCE
             * uses the same reference string as REFERENCE, so each pair shows one label.
             */
            fun toLocale(name: Name): String {
                return when (name) {
                    ABBREVIATED_TITLE -> getString(R.string.visual_copy_smart_media_field_title)
                    AUTHOR -> getString(R.string.visual_copy_smart_media_field_author)
                    BODY_TEXT -> getString(R.string.visual_copy_smart_media_field_bodyText)
                    CITATION -> getString(R.string.visual_copy_smart_media_field_citation)
                    GLOSS -> getString(R.string.visual_copy_smart_media_field_gloss)
                    LEMMA -> getString(R.string.visual_copy_smart_media_field_lemma)
                    PASSAGE_REFERENCE -> getString(R.string.visual_copy_smart_media_field_reference)
                    QUOTE -> getString(R.string.visual_copy_smart_media_field_quote)
                    REFERENCE -> getString(R.string.visual_copy_smart_media_field_reference)
                    TITLE -> getString(R.string.visual_copy_smart_media_field_title)
                    TRANSLITERATION -> getString(R.string.visual_copy_smart_media_field_transliteration)
                }
            }
        }
    }

    enum class Kind {
        SINGLELINE,
        MULTILINE;

        companion object {
            /**
             * Any other value, null included, is treated as SINGLELINE.
             */
            fun fromString(kind: String?): Kind {
                return when {
                    kind.equals("singleline", ignoreCase = true) -> SINGLELINE
                    kind.equals("multiline", ignoreCase = true) -> MULTILINE
                    else -> SINGLELINE
                }
            }
        }
    }

    enum class HorizontalAlignment {
        LEFT,
        RIGHT,
        CENTER,
        JUSTIFIED,
        NATURAL;

        companion object {
            /**
             * A null or unmatched alignment becomes LEFT; "Center" and "CENTER" both give CENTER.
             */
            fun fromString(alignment: String?): HorizontalAlignment {
                return when {
                    alignment.equals("left", ignoreCase = true) -> LEFT
                    alignment.equals("right", ignoreCase = true) -> RIGHT
                    alignment.equals("center", ignoreCase = true) -> CENTER
                    alignment.equals("justified", ignoreCase = true) -> JUSTIFIED
                    alignment.equals("natural", ignoreCase = true) -> NATURAL
                    else -> LEFT
                }
            }
        }
    }

    enum class VerticalAlignment {
        TOP,
        CENTER,
        BOTTOM;

        companion object {
            /**
             * Unlike the horizontal default, a null or unmatched vertical alignment becomes
             * CENTER, not TOP.
             */
            fun fromString(alignment: String?): VerticalAlignment {
                return when {
                    alignment.equals("top", ignoreCase = true) -> TOP
                    alignment.equals("center", ignoreCase = true) -> CENTER
                    alignment.equals("bottom", ignoreCase = true) -> BOTTOM
                    else -> CENTER
                }
            }
        }

    }

}
