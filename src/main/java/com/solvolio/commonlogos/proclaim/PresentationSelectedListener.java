package com.solvolio.commonlogos.proclaim;

public interface PresentationSelectedListener {
    /**
     * The group id is an int here, though the group listeners pass ids as long or String.
     */
    void onPresentationSelected(String presentationId, int presentationGroupId);
    void onGroupDetailsClosed();
}
