/*
 * Holds the resource that a community notes request targets. Subclasses pass the resource to the
 * protected constructor and add what part of it is wanted.
 */
package com.solvolio.commonlogos.resourcedisplay;

import androidx.annotation.NonNull;

import com.solvolio.digitallibrary.Resource;

public abstract class CommunityNotesRequest {

    public Resource getResource() {
        return m_resource;
    }

    protected CommunityNotesRequest(Resource resource) {
        m_resource = resource;
    }

    @NonNull
    private Resource m_resource;
}
