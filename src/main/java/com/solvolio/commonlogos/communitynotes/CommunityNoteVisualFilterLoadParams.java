package com.solvolio.commonlogos.communitynotes;

/**
 * A simple structure that holds the {@link CachedCommunityNotesInfoKey} and ETag associated with
 * a single load operation.
 */
final class CommunityNoteVisualFilterLoadParams {
    /**
     * Pairs a cache key with the ETag that was current when the load began.
     */
    public CommunityNoteVisualFilterLoadParams(CachedCommunityNotesInfoKey key, String eTag) {
        m_key = key;
        m_eTag = eTag;
    }

    public CachedCommunityNotesInfoKey getKey() {
        return m_key;
    }

    public String getETag() {
        return m_eTag;
    }

    private final CachedCommunityNotesInfoKey m_key;
    private final String m_eTag;
}
