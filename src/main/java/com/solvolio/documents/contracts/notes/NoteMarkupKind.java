package com.solvolio.documents.contracts.notes;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

public enum NoteMarkupKind {
    Highlight,
    Glow,
    Underline,
    DoubleUnderline,
    Custom,
    None;

    @JsonCreator
    public static NoteMarkupKind fromJson(String jsonValue) {
        for (NoteMarkupKind kind : NoteMarkupKind.values()) {
            if (kind.toString().equalsIgnoreCase(jsonValue)) {
                return kind;
            }
        }
        Log.w("NoteMarkupKind",  "No such markup kind: " + jsonValue);

        // If there is no matching kind, just return a 'default' one. It should not be the Custom
        // kind, as the custom kind is supposed to be associated with a custom style path.
        return NoteMarkupKind.Highlight;
    }

    /**
     * The value is the ordinal, so reordering or inserting constants changes the stored numbers.
     */
    public int getValue() {
        return this.ordinal();
    }

    public static NoteMarkupKind forValue(int value) {
        // Throws ArrayIndexOutOfBoundsException for values outside 0..5.
        return values()[value];
    }
}
