/*
 * Contract for starting a typo report on a resource's text at a given position and resource
 * version.
 */
package com.solvolio.commonlogos.resourcedisplay;

import android.content.Context;

public interface IReportTypoManager {
    void reportTypo(Context context, String originalText, String position, String resourceId, String resourceVersion);
}
