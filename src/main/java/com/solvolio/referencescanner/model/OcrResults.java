/*
 * Builds a pair of a scanned reference and optional contents from a JSON object. The "reference"
 * object, with its "raw" and "display" strings, is required. The "contents" object is read only
 * when that key exists, and then needs "richTextXml", "resourceId" and "resourceVersion". A
 * missing or mistyped required key prints the stack trace and yields null, so callers must check
 * the result.
 */
package com.solvolio.referencescanner.model;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrResults {

    private final ReferenceScannerReference m_referenceScannerReference;
    private final ReferenceScannerContents m_referenceScannerContents;

    public static OcrResults createOcrResults(JSONObject jsonObject) {
        try {
            JSONObject jsonReference = jsonObject.getJSONObject("reference");
            final String references = jsonReference.getString("raw");
            final String displayess = jsonReference.getString("display");
            ReferenceScannerReference referenceScannerReference = new ReferenceScannerReference(references, displayess);

            // This stays null when there is no "contents" key, so getReferenceScannerContents can
            // return null.
            ReferenceScannerContents referenceScannerContents = null;
            if (jsonObject.has("contents")) {
                JSONObject jsonContents = jsonObject.getJSONObject("contents");
                final String richText = jsonContents.getString("richTextXml");
                final String resourceId = jsonContents.getString("resourceId");
                final String resourceVersion = jsonContents.getString("resourceVersion");
                referenceScannerContents = new ReferenceScannerContents(richText, resourceId, resourceVersion);
            }

            return new OcrResults(referenceScannerReference, referenceScannerContents);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is reached only after a JSONException.
        return null;
    }

    /**
     * Private, so instances come only from createOcrResults.
     */
    private OcrResults(ReferenceScannerReference referenceScannerReference, ReferenceScannerContents referenceScannerContents) {
        m_referenceScannerReference = referenceScannerReference;
        m_referenceScannerContents = referenceScannerContents;
    }

    public ReferenceScannerReference getReferenceScannerReference() {
        return m_referenceScannerReference;
    }

    public ReferenceScannerContents getReferenceScannerContents() {
        return m_referenceScannerContents;
    }

}
