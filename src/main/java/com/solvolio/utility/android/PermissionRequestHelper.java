/*
 * Wraps one runtime-permission request at a time. checkOrRequestSelfPermission runs
 * executeWithPermission at once when the permission is granted; otherwise it remembers the request
 * code and asks the subclass's requestPermissions to prompt. The owner must forward the permission
 * result into onRequestPermissionsResult, which acts only on the remembered code. A new request
 * replaces the stored code.
 */
package com.solvolio.utility.android;

import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

public abstract class PermissionRequestHelper {
    private final String m_logTag;

    /**
     * Together these form the single pending request; a result for any other code, or one arriving
     * when nothing is pending, is ignored.
     */
    private boolean m_isWaitingForPermission;
    private int m_waitingRequestCode;

    public PermissionRequestHelper(String logTag) {
        m_logTag = logTag;
    }

    /**
     * Runs executeWithPermission right away if the permission is already granted; otherwise
     * requests it and waits for onRequestPermissionsResult.
     */
    public void checkOrRequestSelfPermission(String request, int requestID) {
        int check = ContextCompat.checkSelfPermission(
                ApplicationUtility.getApplicationContext(),
                request);

        if (check != PackageManager.PERMISSION_GRANTED) {
            Log.i(m_logTag, "checkSelfPermission denied for request " + request);
            // Set before requestPermissions, so a result delivered during that call still matches.
            m_isWaitingForPermission = true;
            m_waitingRequestCode = requestID;
            String[] permissionRequest = {request};
            requestPermissions(permissionRequest, requestID);
        } else {
            Log.i(m_logTag, "checkSelfPermission granted for request " + request);
            executeWithPermission();
        }
    }

    /**
     * Handles the result of a pending request, running executeWithPermission or
     * executeWithoutPermission depending on whether the first permission was granted.
     */
    public void onRequestPermissionsResult(int requestCode, String[] requests, int[] results) {
        if (m_isWaitingForPermission && requestCode == m_waitingRequestCode) {
            // Cleared before either branch runs, so a repeated result for the same code does not
            // act twice.
            m_isWaitingForPermission = false;

            // a cancelled request delivers empty arrays
            String request = requests.length != 0 ? requests[0] : null;

            // Only the first result decides; an empty results array counts as denied.
            if (results.length == 0 || results[0] != PackageManager.PERMISSION_GRANTED) {
                Log.i(m_logTag, "onRequestPermissionsResult for " + request + " not granted");
                executeWithoutPermission();
            } else {
                Log.i(m_logTag, "onRequestPermissionsResult for " + request + " granted");
                executeWithPermission();
            }
        }
    }

    protected abstract void executeWithPermission();

    /**
     * Does nothing by default, so a denial is silent unless a subclass overrides this.
     */
    protected void executeWithoutPermission() {
    }

    protected abstract void requestPermissions(String[] request, int requestID);
}
