/*
 * Builds the intent action strings for downloading, installing and cancelling resources by
 * suffixing the application's package name. This keeps the actions scoped to this app and
 * identical for every sender.
 */
package com.solvolio.commonlogos.resourcedownload;

import com.solvolio.utility.android.ApplicationUtility;

public final class ResourceDownloadIntents {
    public static String getDownloadAction() {
        return ApplicationUtility.getPackageName() + ".DOWNLOAD";
    }

    public static String getInstallAction() {
        return ApplicationUtility.getPackageName() + ".INSTALL";
    }

    public static String getCancelDownloadAction() {
        return ApplicationUtility.getPackageName() + ".CANCEL_DOWNLOAD";
    }

    private ResourceDownloadIntents() {
    }
}
