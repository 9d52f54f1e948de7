/*
 * Turns a file into a content URI from the app's FileProvider and puts it on a share intent as the
 * stream extra, with read permission granted to whichever app receives the intent.
 */
package com.solvolio.utility.android;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class ShareUtility {

    public static void shareFileInIntent(Intent shareIntent, File file) {
        Uri fileUri = getSharableFileUri(file);
        setFileSharingPermissions(shareIntent);
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
    }

    public static Uri getSharableFileUri(File file) {
        // The authority is the package name plus ".fileprovider", so it must match the provider
        // declared for the app; FileProvider throws IllegalArgumentException for a file outside
        // that provider's configured paths.
        return FileProvider.getUriForFile(ApplicationUtility.getApplicationContext(), ApplicationUtility.getPackageName() + ".fileprovider", file);
    }

    public static void setFileSharingPermissions(Intent shareIntent) {
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }
}
