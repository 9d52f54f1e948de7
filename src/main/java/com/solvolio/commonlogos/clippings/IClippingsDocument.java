/*
 * Contract for a document that holds a titled collection of clippings. It covers lookup by id or
 * as a full list, adding and updating through a ClippingStateHolder, deleting by id, updating the
 * last-modified time, saving, and access to the document info.
 */
package com.solvolio.commonlogos.clippings;

import com.solvolio.commonlogos.documents.IDocumentInfo;

import java.util.List;

public interface IClippingsDocument {

    void setTitle(String title);

    String getTitle();

    ClippingBase getClipping(long clippingId);

    List<ClippingBase> getClippings();

    void updateLastModified();

    void addClipping(ClippingStateHolder clippingStateHolder);

    void updateClipping(ClippingStateHolder clippingStateHolder);

    void deleteClipping(long clippingId);

    void save();

    IDocumentInfo getDocumentInfo();
}
