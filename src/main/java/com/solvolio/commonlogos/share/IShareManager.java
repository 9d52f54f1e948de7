/*
 * Contract for sharing text selected in a resource, together with its text range, resource
 * position and current Bible reference, using an Android context.
 */
package com.solvolio.commonlogos.share;

import android.content.Context;

import com.solvolio.datatypes.IBibleReference;
import com.solvolio.digitallibrary.ResourcePosition;
import com.solvolio.digitallibrary.ResourceTextRange;

public interface IShareManager
{
    void shareSelection(Context activity, String selectedText,
                        ResourceTextRange currentTextRange,
                        ResourcePosition resourcePosition,
                        IBibleReference currentBibleReference);
}
