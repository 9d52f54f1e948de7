/*
 * Callbacks for choosing a presentation by id and revision, and for closing group details.
 */
package com.solvolio.commonlogos.proclaim;

public interface PresentationSelectedListener {
    void onPresentationSelected(String presentationId, int revision);
    void onGroupDetailsClosed();
}
