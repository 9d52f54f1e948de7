/*
 * Abstract base for list entries tied to an id, a resource id and a Bible reference. The title is
 * rendered from that reference as plain text in the current locale.
 */
package com.solvolio.commonlogos;

import com.solvolio.datatypes.IBibleReference;

public abstract class ReferenceListItemObject
{
    private final long m_id;
    private final String m_resourceId;
    private IBibleReference m_reference;

    /**
     * The boxed Long id is unboxed into a long field, so passing null throws NullPointerException.
     */
    public ReferenceListItemObject(Long id, String resourceId, IBibleReference reference)
    {
        m_id = id;
        m_resourceId = resourceId;
        m_reference = reference;
    }

    public long getId()
    {
        return m_id;
    }

    public IBibleReference getReference()
    {
        return m_reference;
    }

    public String getResourceId()
    {
        return m_resourceId;
    }

    public String getTitle()
    {
        // Requires a non-null reference; the title is recomputed on every call.
        return m_reference.renderCurrentLocalePlainText();
    }
}
