/*
 * Holds rich text XML plus the resource id and version it came from. OcrResults fills it from the
 * JSON "contents" object, and values are stored exactly as given.
 */
package com.solvolio.referencescanner.model;

public class ReferenceScannerContents {

    private final String richTextXml;
    private final String resourceId;
    private final String resourceVersion;

    public ReferenceScannerContents(String richTextXml, String resourceId, String resourceVersion) {
        this.richTextXml = richTextXml;
        this.resourceId = resourceId;
        this.resourceVersion = resourceVersion;
    }

    public String getRichTextXml() {
        return richTextXml;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getResourceVersion() {
        return resourceVersion;
    }
}
