/*
 * Wraps a list of GroupDocumentDto entries and a totalCount, and guards the list so callers never
 * see null.
 */
package com.solvolio.documents.contracts.documentsharing;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.Iterables;
import com.solvolio.utility.KeepForProguard;

import java.util.Collections;
import java.util.List;

@KeepForProguard
public final class GroupDocumentsDto
{
    private List<GroupDocumentDto> m_documents;

    /**
     * Returns the shared immutable empty list when unset, so adding to that result throws
     * UnsupportedOperationException.
     */
    @JsonProperty("documents")
    public List<GroupDocumentDto> getDocuments() { return m_documents == null ? Collections.<GroupDocumentDto>emptyList() : m_documents; }

    /**
     * A null list from JSON or from a caller becomes the empty list, and any other list is stored
     * by reference.
     */
    @JsonProperty("documents")
    public void setDocuments(List<GroupDocumentDto> documents) { m_documents = documents == null ? Collections.<GroupDocumentDto>emptyList() : documents; }

    @JsonProperty("totalCount")
    public int totalCount;

    @Override
    public String toString()
    {
        return "GroupDocumentsDto[totalCount=" + totalCount + ", documents=" + Iterables.toString(getDocuments()) + "]";
    }

}
