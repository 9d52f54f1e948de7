/*
 * An immutable pair of strings for a scanned reference, set once in the constructor: the raw text
 * used to load it and the text shown to the user.
 */
package com.solvolio.referencescanner.model;

/**
 * A reference found in a scanned image: the raw form to load and the form to show.
 */
public class ReferenceScannerReference {

    private final String raw;
    private final String display;

    public ReferenceScannerReference(String raw, String display) {
        this.raw = raw;
        this.display = display;
    }

    public String getRaw() {
        return raw;
    }

    public String getDisplay() {
        return display;
    }
}
