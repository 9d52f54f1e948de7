/*
 * Records a history entry for a document panel, adding the panel kind and document id to the
 * title, worksheet section, navigation id and source kept by the base item. LOADER and the
 * dictionary constructor rebuild an item from the "PanelKind" and "DocumentId" keys that
 * saveToParametersDictionaryCore writes, so the two must keep the same key names. locationEquals
 * treats entries as the same place when only kind and id match, and getIcon looks up the document
 * kind when it is called and tints the icon it finds.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.common.base.Objects;
import com.solvolio.commonlogos.documents.DocumentIcons;
import com.solvolio.commonlogos.documents.IDocumentInfo;
import com.solvolio.commonlogos.reading.DocumentPanelArguments;
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItem;
import com.solvolio.commonlogos.reading.ReadingPanelHistoryItemLoader;
import com.solvolio.commonlogos.reading.ReadingPanelKind;
import com.solvolio.commonlogos.resourcedisplay.ReadingFeatureArguments;
import com.solvolio.documents.contracts.readingplan.ReadingPlanDocument;
import com.solvolio.utility.ParametersDictionary;
import com.solvolio.utility.android.ContextUtility;

public final class DocumentPanelHistoryItem extends ReadingPanelHistoryItem {

    /**
     * The loader's name string is the same text that getName returns, and it rebuilds items
     * through the dictionary constructor.
     */
    public static final ReadingPanelHistoryItemLoader LOADER = new ReadingPanelHistoryItemLoader("DocumentPanelHistoryItem") {
        @Override
        public ReadingPanelHistoryItem load(ParametersDictionary dictionary) {
            return new DocumentPanelHistoryItem(dictionary);
        }
    };

    private final ReadingPanelKind m_panelKind;     //The kind of document panel
    private final String m_documentId; //The id of the document

    public DocumentPanelHistoryItem(ParametersDictionary dictionary) {
        super(dictionary);
        // Enum.valueOf throws if the stored text is not the exact name of a ReadingPanelKind
        // constant; the text comes from name() in saveToParametersDictionaryCore.
        m_panelKind = ReadingPanelKind.valueOf(dictionary.get("PanelKind"));
        m_documentId = dictionary.get("DocumentId");
    }

    public DocumentPanelHistoryItem(String title, String worksheetSectionId, int navigationId,
                                 NavigationSource navigationSource, ReadingPanelKind panelKind, String documentId) {
        super(title, worksheetSectionId, navigationId, navigationSource);
        m_panelKind = panelKind;
        m_documentId = documentId;
    }

    public ReadingPanelKind getPanelKind() { return m_panelKind; }
    public String getDocumentId() { return m_documentId; }

    /**
     * Title, worksheet section and navigation id are ignored, so two visits to document "a" in the
     * same panel kind match even with navigation ids 3 and 7. Objects.equal lets two null ids
     * match. Any other class, including other ReadingPanelHistoryItem types, never matches.
     */
    public boolean locationEquals(ReadingPanelHistoryItem other) {
        if( this == other )
            return true;
        if( other == null || !DocumentPanelHistoryItem.class.equals(other.getClass()) )
            return false;
        DocumentPanelHistoryItem otherTyped = (DocumentPanelHistoryItem) other;
        return Objects.equal( this.m_panelKind, otherTyped.m_panelKind) &&
                Objects.equal( this.m_documentId, otherTyped.m_documentId );
    }


    @Override
    public ReadingFeatureArguments getReadingFeatureArguments() {
        // The panel is reopened from the document id alone; no other state of the panel is carried
        // over.
        return new ReadingFeatureArguments( m_panelKind,
                DocumentPanelArguments.createDocumentPanelArgumentsFromDocumentId(m_documentId),
                getWorksheetSectionId());
    }

    @Override
    public Drawable getIcon(Context themedContext) {

        Drawable docIcon = null;

        // These three panel kinds ask the document manager for the document's kind, so a document
        // that no longer exists yields a null icon. A reading plan uses one fixed kind and needs
        // no lookup.
        switch (m_panelKind) {
            case SERMON_DOCUMENT:
            case CLIPPINGS_DOCUMENT:
            case PASSAGE_LIST_DOCUMENT:
                IDocumentInfo docInfo = CommonLogosServices.getDocumentManager().getDocumentInfo(m_documentId);

                if (docInfo != null)
                    docIcon = DocumentIcons.getIcon(themedContext, docInfo.getDocumentKind());

                break;
            case READING_PLAN_DOCUMENT:
                docIcon = DocumentIcons.getIcon(themedContext, ReadingPlanDocument.getDocumentKind());
                break;
            default:
                Log.w("DocPanelHistoryItem", "Cannot find icon for " + m_panelKind);
                break;
        }

        // The tint is applied only when an icon was found; otherwise null is returned.
        if (docIcon != null) {
            docIcon.setColorFilter(ContextUtility.obtainStyledColorAttribute(themedContext, R.attr.historyItemIconTintColor), PorterDuff.Mode.MULTIPLY);
        }

        return docIcon;
    }

    @Override
    protected void saveToParametersDictionaryCore(ParametersDictionary dictionary) {
        super.saveToParametersDictionaryCore(dictionary);
        dictionary.put("PanelKind", m_panelKind.name());
        dictionary.put("DocumentId", m_documentId);
    }

    @Override
    public boolean canNavigate() {
        return true;
    }

    @Override
    protected String getName() {
        return "DocumentPanelHistoryItem";
    }
}
