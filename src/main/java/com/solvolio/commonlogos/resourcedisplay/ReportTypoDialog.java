/*
 * Shows a dialog for submitting a typo correction. It displays the original text and collects a
 * correction and a description. On the positive button it validates the correction, shows a toast,
 * dismisses the dialog and submits the report on a background task through a SOAP client. Only the
 * correction is required; the description may be empty. The dialog is always dismissed before the
 * background submission is started, and the background result is not passed back to the dialog or
 * caller.
 */
package com.solvolio.commonlogos.resourcedisplay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solvolio.commonlogos.OurUserManager;
import com.solvolio.commonlogos.R;
import com.solvolio.digitallibrary.web.ResourceServicesSoapClient;
import com.solvolio.utility.StringUtility;
import com.solvolio.utility.android.DialogUtility;
import com.solvolio.utility.android.NetworkConnectivityUtility;
import com.solvolio.utility.android.OurAsyncTask;

public final class ReportTypoDialog {
    @SuppressLint("InflateParams")
    public static void show(final Context context, final String originalText, final String position, final String resourceId, final String resourceVersion) {
        // Inflated with a null parent because the AlertDialog supplies the container; the lint
        // suppression covers that warning.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.report_typo, null);

        ((TextView) dialogView.findViewById(R.id.original_text)).setText(originalText);

        final EditText correctedText = (EditText) dialogView.findViewById(R.id.corrected_text);
        final EditText description = (EditText) dialogView.findViewById(R.id.description);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(R.string.report_typo);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setNegativeButton(R.string.cancel, DialogUtility.CANCEL_CLICK_LISTENER);
        dialogBuilder.setPositiveButton(R.string.send_feedback, null);

        final AlertDialog dialog = dialogBuilder.create();
        // The positive button's listener is set on show so a missing correction keeps the dialog open.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // The button is looked up here because it is available once the dialog is shown.
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // Setting the View click listener directly replaces AlertDialog's own handler,
                // which would otherwise dismiss the dialog after every click. Dismissal now
                // happens only through the explicit dismiss call below.
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both fields are read on the UI thread and captured as final strings for
                        // the background task.
                        final String correctedTextString = correctedText.getText().toString();
                        final String descriptionText = description.getText().toString();

                        // Whitespace-only input counts as empty, e.g. a correction of "  " shows
                        // the prompt toast and leaves the dialog open.
                        if (StringUtility.isNullOrWhitespace(correctedTextString)) {
                            Toast.makeText(context.getApplicationContext(), R.string.report_typo_enter_correction, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Connectivity only chooses which toast to show. The report is attempted
                        // either way.
                        if (NetworkConnectivityUtility.isConnected(context.getApplicationContext())) {
                            Toast.makeText(context.getApplicationContext(), R.string.report_typo_submitted, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context.getApplicationContext(), R.string.report_typo_offline, Toast.LENGTH_SHORT).show();
                        }

                        dialog.dismiss();

                        OurAsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                // A missing email is sent as an empty string rather than null.
                                String userEmail = OurUserManager.getInstance().getUserEmail();
                                if (userEmail == null) {
                                    userEmail = "";
                                }

                                // Each report uses a new client, which is closed once
                                // tryReportTypo returns. The call's outcome is not read.
                                ResourceServicesSoapClient client = new ResourceServicesSoapClient();
                                client.tryReportTypo(resourceId, resourceVersion, position, originalText, correctedTextString, descriptionText, userEmail);
                                client.close();
                            }
                        });
                    }
                });
            }
        });
        dialog.show();
    }
}
