/*
 * Builds the text, links and subject for sharing a text selection from a library resource. The
 * constructor captures the resource id, version and start offset under a per-resource lock and
 * trims the selected text. loadDataAsync then derives the short URL, two host-stripped URLs and
 * the subject, choosing between a Bible-reference path and a resource-offset path. The getters
 * hand those fields to the base class, so they return null until loadDataAsync has run.
 * generateLansavioExtras packs the quoted text and short URL under the "Message" and "Url" keys
 * that ShareToLansavioModel reads.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.os.Bundle;

import com.solvolio.architecture.CloseableLock;
import com.solvolio.architecture.SinaiLock;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.digitallibrary.IResourceInfo;
import com.solvolio.digitallibrary.ResourceField;
import com.solvolio.digitallibrary.ResourceFieldSet;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourceTextRange;
import com.solvolio.utility.UriUtility;
import com.solvolio.utility.WorkState;

/**
 * An intent for sharing selected text with a third-party application.
 */
public final class ShareSelectionIntent extends ShareCommonIntentBase {

    private final String m_resourceId;
    private final int m_indexedOffset;
    private final int m_indexedLength;
    private final String m_selectedText;
    private final IBibleReference m_reference;
    private final String m_resourceVersion;

    private String m_shortUrl;
    private String m_subject;
    private String m_facebookUrl;
    private String m_twitterUrl;

    public ShareSelectionIntent(
            Context activity,
            String selectedText,
            ResourceTextRange selection,
            ResourcePosition startPosition,
            IBibleReference reference) {
        super(activity);

        m_resourceId = (startPosition.getResource().getResourceId());
        // The version and offset are read while holding SinaiLock for this resource id, so they
        // come from one consistent view of the resource; the lock is released when the try block
        // ends.
        try (CloseableLock lock = SinaiLock.INSTANCE.lock(m_resourceId)) {
            m_resourceVersion = startPosition.getResource().getVersion();
            m_indexedOffset = startPosition.getIndexedOffset();
            // A null selection is allowed and gives a length of zero.
            m_indexedLength = (selection != null) ? selection.getIndexedLength() : 0;
        }

        m_reference = reference;

        // selectedText must not be null, since trim is called on it directly.
        m_selectedText = selectedText.trim();
    }

    @Override
    protected void loadDataAsync(WorkState state) {
        // With a reference, the short URL depends on the reference alone, while m_facebookUrl also
        // includes the resource id. Without one, the link points at the start offset and
        // m_facebookUrl and m_twitterUrl share one stripped URL.
        if (m_reference != null) {
            m_shortUrl = ReflyUrlUtility.getReflyUrl(m_reference);
            m_twitterUrl = UriUtility.removeHttpAndWwwFromUrl(m_shortUrl);
            m_facebookUrl =
                    ReflyUrlUtility.getReflyUrl(m_resourceId, m_reference);
            m_facebookUrl =
                    UriUtility.removeHttpAndWwwFromUrl(m_facebookUrl);
        }
        else {
            m_shortUrl =
                    ReflyUrlUtility.getReflyUrl(m_resourceId, m_indexedOffset);
            m_facebookUrl = m_twitterUrl = UriUtility.removeHttpAndWwwFromUrl(m_shortUrl);
        }

        if (m_reference != null) {
            m_subject = m_reference.renderCurrentLocalePlainText();
        }
        else {
            IResourceInfo resourceInfo = LogosServices.getLibraryCatalog().getResourceInfo(
                    m_resourceId, new ResourceFieldSet(ResourceField.TITLE));
            // A resource missing from the catalog gives an empty subject rather than null.
            m_subject = (resourceInfo != null) ? resourceInfo.getTitle() : "";
        }
    }

    @Override
    protected String getMessage() {
        return m_selectedText;
    }

    @Override
    protected String getMessageUrl() {
        return m_shortUrl;
    }

    @Override
    protected String getMessageFacebookUrl() {
        return m_facebookUrl;
    }

    @Override
    protected String getMessageTwitterUrl() {
        return m_twitterUrl;
    }

    @Override
    protected String generateSubject() {
        return m_subject;
    }

    @Override
    protected Bundle generateLansavioExtras() {
        Bundle lansavioExtras = new Bundle();

        String text = m_selectedText;
        // Room for the enclosing quotation marks.
        final int enclosingQuoteCount = 2;
        // Caps the quoted message at 1000 characters. A 1200-character selection becomes 997
        // characters plus the ellipsis, 998 in all, and the two quotation marks bring it to
        // exactly 1000. A 998-character selection already fits and is kept whole.
        if (text.length() + enclosingQuoteCount > 1000) {
            text =
                    text.substring(0, 1000 - 3) + // Make room for the ellipsis.
                    '\u2026';
        }
        // Enclose in quotation marks.
        lansavioExtras.putString("Message", '\u201c' + text + '\u201d');

        // The short URL.
        String messageUrl = getMessageUrl();
        lansavioExtras.putString("Url", messageUrl);

        return lansavioExtras;
    }
}
