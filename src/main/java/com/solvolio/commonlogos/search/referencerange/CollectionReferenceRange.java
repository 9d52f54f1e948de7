/*
 * Holds a named collection of Bible references used as a search range, built either from
 * predefined data or by the user. The title can be changed after construction; when no title is
 * set, the displayed title is built from the references. The saved and current reference lists are
 * the same list given to the constructor.
 */
package com.solvolio.commonlogos.search.referencerange;

import com.solvolio.commonlogos.search.ReferenceRange;
import com.solvolio.datatypes.IDataTypeReference;

import java.util.List;

/*
  This class models the concept of a collection of references that represent
  a section of Bible text over which the search will search.
*/
public class CollectionReferenceRange extends ReferenceRange {
    private String m_title;
    private List<? extends IDataTypeReference> m_references;
    private boolean m_isUserDefined;
    
    public CollectionReferenceRange(String title, List<? extends IDataTypeReference> references, boolean isUserDefined) {
        m_title = title;
        m_references = references;
        m_isUserDefined = isUserDefined;
    }
    
    @Override
    public String getTitle() {
        return m_title;
    }

    @Override
    public void setTitle(String title) {
        m_title = title;        
    }

    @Override
    public String getDisplayableTitle() {
        // A set title wins, even an empty one. Only a null title falls back to joining each
        // reference's plain-text rendering with "; ", so references rendering as "Gen 1" and "Exod
        // 2" give "Gen 1; Exod 2".
        if (m_title != null) {
            return m_title;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < m_references.size(); ++i) {
            sb.append(m_references.get(i).renderCurrentLocalePlainText());
            if (i < m_references.size() - 1) {
                sb.append("; ");
            }
        }

        return sb.toString();
    }

    @Override
    public List<? extends IDataTypeReference> getSavedReferences() {
        return m_references;
    }

    @Override
    public List<? extends IDataTypeReference> getReferences() {
        return m_references;
    }

}
