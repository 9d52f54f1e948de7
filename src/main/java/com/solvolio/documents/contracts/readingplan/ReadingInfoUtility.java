package com.solvolio.documents.contracts.readingplan;

import com.solvolio.commonlogos.LogosServices;
import com.solvolio.datatypes.IDataTypeReference;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.ApplicationUtility;

public final class ReadingInfoUtility {
    /**
     * An explicit title wins; otherwise the reference, when it loads, gives a title rendered in
     * the current locale.
     */
    public static String titleForSession(ReadingInfo readingInfo) {
        String title = readingInfo.title;

        if (title == null && readingInfo.reference != null) {
            IDataTypeReference logosReference = LogosServices.
                getDataTypeManager(ApplicationUtility.getApplicationContext()).
                tryLoadReference(readingInfo.reference);

            // An unparseable reference leaves the title null.
            if (logosReference != null) {
                title = logosReference.renderCurrentLocalePlainText();
            }
        }

        // If the loading of the reference didn't produce a title and the title is still null,
        // return an empty string.
        return StringUtility.emptyIfNull(title);
    }
}
