package com.solvolio.commonlogos.documents;

import com.solvolio.commonlogos.CommonLogosServices;

// Holds a title and kind until the document info is needed
public class DocumentInfoPlaceholder
{
    private IDocumentInfo m_info;
    private String m_title;
    private DocumentKind m_kind;

    /**
     * Gets or creates the document info (but not the document itself) for this placeholder
     * @return the document info
     */
    public IDocumentInfo getOrCreateDocumentInfo() {
        if (m_info == null) {
            // Created once and cached; the null argument is passed through to the manager as it
            // stands.
            m_info = CommonLogosServices.getDocumentManager().findOrCreateDocumentInfo(m_title, null, m_kind);
        }

        return m_info;
    }

    public String getTitle() {
        return m_title;
    }

    public DocumentKind getDocumentKind() {
        return m_kind;
    }
}
