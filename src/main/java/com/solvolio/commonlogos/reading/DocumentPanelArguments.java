/*
 * Holds the arguments for opening a document panel: a document id, a document title and a flag for
 * creating a new note, stored as given. Each of the two factories fills exactly one of id or title
 * and leaves the other null with the flag false, so callers must handle null from either getter.
 */
package com.solvolio.commonlogos.reading;

public class DocumentPanelArguments extends ReadingPanelArguments implements IDocumentPanelArguments {
    private final String m_documentId;
    private final String m_documentTitle;
    private final boolean m_createNewNoteFromIntent;

    public static DocumentPanelArguments createDocumentPanelArgumentsFromDocumentId(String documentId){
        return new DocumentPanelArguments(documentId, null, false);
    }

    public static DocumentPanelArguments createDocumentPanelArgumentsFromDocumentTitle(String documentTitle){
        return new DocumentPanelArguments(null, documentTitle, false);
    }

    public DocumentPanelArguments(String documentId, String documentTitle, boolean createNewNoteIsOn) {
        m_documentId = documentId;
        m_documentTitle = documentTitle;
        m_createNewNoteFromIntent = createNewNoteIsOn;
    }

    @Override
    public String getDocumentId() {
        return m_documentId;
    }

    @Override
    public String getDocumentTitle() {
        return m_documentTitle;
    }

    public boolean getCreateNewNoteFromIntent() {
        return m_createNewNoteFromIntent;
    }
}
