/*
 * Lists the marker shapes that can be attached to an anchor, each constant paired with the
 * camel-case string Jackson writes through getValue and accepts through fromValue. Some constants,
 * such as HIGHLIGHT and CLIPPING, share names with NoteKind constants but belong to this separate
 * type.
 */
package com.lansavio.notesapi.v1.models;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The indicator that is added to the anchor.
 */
public enum NoteIndicator {

    HIDDEN("hidden"),
    BOX("box"),
    EXCLAMATION("exclamation"),
    X("x"),
    QUESTION("question"),
    CIRCLE("circle"),
    TRIANGLE("triangle"),
    STAR("star"),
    CLIPPING("clipping"),
    COMMUNITY("community"),
    HIGHLIGHT("highlight"),
    PLUS("plus"),
    MINUS("minus"),
    CHECKMARK("checkmark"),
    CIRCLEX("circleX"),
    SQUARE("square"),
    PENTAGON("pentagon"),
    HEXAGON("hexagon"),
    FOURPOINTSTAR("fourPointStar"),
    SIXPOINTSTAR("sixPointStar"),
    HEART("heart"),
    PAPERCLIP("paperclip"),
    LABEL("label"),
    SPEECHBUBBLE("speechBubble"),
    EXTERNALLINK("externalLink"),
    LINK("link"),
    CROSSREFERENCE("crossReference"),
    DAGGER("dagger"),
    DOUBLEDAGGER("doubleDagger"),
    WORKFLOW("workflow"),
    GUIDE("guide"),
    LIGHTBULB("lightBulb");

    private String m_value;

    private NoteIndicator(String value) {
        m_value = value;
    }

    @JsonValue
    public String getValue() {
        return m_value;
    }

    @Override
    public String toString() {
        return String.valueOf(m_value);
    }

    @JsonCreator
    public static NoteIndicator fromValue(String text) {
        // Returns the first constant in declaration order whose wire string equals text exactly,
        // so wire strings must stay unique. "circleX" gives CIRCLEX, while "circlex" or null gives
        // null.
        for (NoteIndicator indicator : NoteIndicator.values()) {
          if (String.valueOf(indicator).equals(text)) {
            return indicator;
          }
        }
        return null;
    }
}
