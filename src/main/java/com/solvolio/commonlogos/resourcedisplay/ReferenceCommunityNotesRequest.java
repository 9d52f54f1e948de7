/*
 * A community notes request that identifies the wanted notes by a data-type reference, alongside
 * the list of references visible in the resource. Both are stored as given. The list is kept by
 * reference, not copied, so later changes by the caller show through getVisibleReferences.
 */
package com.solvolio.commonlogos.resourcedisplay;

import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.Resource;

import java.util.List;

public final class ReferenceCommunityNotesRequest extends CommunityNotesRequest {

    public ReferenceCommunityNotesRequest(Resource resource, List<IDataTypeReference> visibleReferences,
                                          IDataTypeReference requestedReference) {
        super(resource);
        m_visibleReferences = visibleReferences;
        m_requestedReference = requestedReference;
    }

    public List<IDataTypeReference> getVisibleReferences() {
        return m_visibleReferences;
    }

    public IDataTypeReference getRequestedReference() {
        return m_requestedReference;
    }

    private final List<IDataTypeReference> m_visibleReferences;
    private final IDataTypeReference m_requestedReference;
}
