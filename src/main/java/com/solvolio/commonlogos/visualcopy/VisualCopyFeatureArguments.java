/*
 * Immutable holder that bundles a resource id, optional text, a data type reference string and a
 * Bible flag into one argument object.
 */
package com.solvolio.commonlogos.visualcopy;

public final class VisualCopyFeatureArguments
{
    private final String m_resourceId;
    private final String m_text;
    private final String m_dataTypeReference;
    private final boolean m_isBible;

    public VisualCopyFeatureArguments(String resourceId, String text, String dataTypeReferenceString, boolean isBible)
    {
        // Only the resource id is checked. Text and the reference string may be null and are
        // stored as given.
        if (resourceId == null)
            throw new IllegalArgumentException("resourceId");

        m_resourceId = resourceId;
        m_text = text;
        m_dataTypeReference = dataTypeReferenceString;
        m_isBible = isBible;
    }

    public String getText() { return m_text; }

    public String getResourceId() { return m_resourceId; }

    public String getDataTypeReference()
    {
        return m_dataTypeReference;
    }

    public boolean isBible()
    {
        return m_isBible;
    }
}
