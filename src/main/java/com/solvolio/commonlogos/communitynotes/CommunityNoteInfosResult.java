package com.solvolio.commonlogos.communitynotes;

import java.util.List;

/**
 * A simple structure that holds a list of {@link CommunityNoteInfo}s together with its ETag and
 * status code.
 */
public class CommunityNoteInfosResult {
    /**
     * Holds a fetch outcome: notes with the response ETag and HTTP status code; the list is stored
     * as passed.
     */
    public CommunityNoteInfosResult(List<CommunityNoteInfo> notes, String eTag, int statusCode) {
        m_notes = notes;
        m_eTag = eTag;
        m_statusCode = statusCode;
    }

    public List<CommunityNoteInfo> getNotes() {
        return m_notes;
    }

    public String getETag() {
        return m_eTag;
    }

    public int getStatusCode() {
        return m_statusCode;
    }

    private final List<CommunityNoteInfo> m_notes;
    private final String m_eTag;
    private final int m_statusCode;
}
