package com.solvolio.commonlogos;

import android.net.Uri;

import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.digitallibrary.Resource;

/**
 * Receives clicks on popup links, given either as a data item reference with its resource or as a
 * URI.
 */
public interface LinkListener {
    /**
     * A popup link to a data item has been clicked.
     *
     * @param dataTypeReference A link to a data item.
     * @param resource The resource the link belongs to.
     */
    public void onPopupLinkClicked(IDataTypeReference dataTypeReference, Resource resource);

    /**
     * A popup link given as a URI has been clicked.
     *
     * @param uri The URI of the clicked link.
     */
    public void onPopupLinkClicked(Uri uri);
}
