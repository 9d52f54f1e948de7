/*
 * Implements IShareManager by wrapping the arguments in a ShareSelectionIntent and asking it to
 * build the share chooser. It keeps no state between calls.
 */
package com.solvolio.commonlogos.share;

import android.content.Context;

import com.solvolio.commonlogos.ShareSelectionIntent;
import com.solvolio.datatypes.IBibleReference;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourceTextRange;

/**
 * Default implementation of the IShareManager
 */

public class ShareManager implements IShareManager
{
    @Override
    public void shareSelection(Context activity, String selectedText, ResourceTextRange currentTextRange, ResourcePosition resourcePosition, IBibleReference currentBibleReference)
    {
        // A new intent object is built for each call, so nothing from an earlier share carries
        // over.
        ShareSelectionIntent shareSelectionIntent = new ShareSelectionIntent(activity, selectedText, currentTextRange, resourcePosition, currentBibleReference);
        shareSelectionIntent.generateShareIntentChooser();
    }
}
