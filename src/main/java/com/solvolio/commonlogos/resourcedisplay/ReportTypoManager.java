/*
 * Entry point for typo reports. An empty or whitespace-only selection is rejected with a failure
 * toast; otherwise the report dialog opens with the text trimmed, e.g. "  teh " becomes "teh".
 */
package com.solvolio.commonlogos.resourcedisplay;

import android.content.Context;
import android.widget.Toast;

import com.solvolio.commonlogos.R;
import com.solvolio.utility.StringUtility;

public class ReportTypoManager implements IReportTypoManager {
    @Override
    public void reportTypo(Context context, String originalText, String position, String resourceId, String resourceVersion) {
        if (StringUtility.isNullOrWhitespace(originalText)) {
            Toast.makeText(context, R.string.report_typo_selection_failure, Toast.LENGTH_SHORT).show();
        } else {
            ReportTypoDialog.show(context, originalText.trim(), position, resourceId, resourceVersion);
        }
    }
}
