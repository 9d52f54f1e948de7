/*
 * Shows a dialog announcing an available update, using the UpdateManifest and download URI that
 * UpdateService's notification intent carries as extras. Choosing to download opens the URI in a
 * browser and closes the activity; choosing later just closes it.
 */
package com.solvolio.commonlogos.update;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.solvolio.commonlogos.R;
import com.solvolio.utility.android.IntentUtility;

public class UpdateActivity extends Activity {
    private UpdateManifest m_updateManifest;
    private String m_downloadUri;

    protected void onResume() {
        super.onResume();
        // Both extras are expected: without the manifest, the getVersionName call below has
        // nothing to read.
        m_updateManifest = (UpdateManifest) getIntent().getSerializableExtra("updateManifest");
        m_downloadUri = getIntent().getStringExtra("downloadUri");

        String message = getString(R.string.update_available_text, m_updateManifest.getVersionName());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the dialog can be left only through one of its two buttons, and each
        // of them finishes the activity.
        builder.setMessage(message)
               .setTitle(R.string.update_available_title)
               .setCancelable(false)
               .setPositiveButton(R.string.download_now, new OnYesClickedListener())
               .setNegativeButton(R.string.later, new OnNoClickedListener());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private class OnNoClickedListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    }

    private class OnYesClickedListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            IntentUtility.openUrlInBrowser(UpdateActivity.this, m_downloadUri);
            finish();
        }
    }
}
