package com.solvolio.commonlogos.reading;

/**
 * Exposes the id and title by which a document panel finds its document.
 */
public interface IDocumentPanelArguments {
    String getDocumentId();
    String getDocumentTitle();
}
