/*
 * Builds the manifest and download addresses for an update channel from two format templates, and
 * downloads the JSON update manifest. The templates come from the "manifestUri" and "downloadUri"
 * meta-data of the UpdateService declaration, read by create. getUpdateManifest fills the manifest
 * template with the normalized channel and the device's primary ABI, opens a connection, parses
 * the body into an UpdateManifest and closes the connection. Download errors give null, while a
 * malformed address throws.
 */
package com.solvolio.commonlogos.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.net.JsonWebServiceRequest;
import com.solvolio.utility.net.WebServiceConnection;
import com.solvolio.utility.net.WebServiceException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public class UpdateManager {
    private static final String TAG = UpdateManager.class.getName();

    /**
     * Format template with two %s slots, filled with the channel and then the ABI.
     */
    private String m_manifestURL;
    /**
     * Format template with one %s slot for the channel.
     */
    private String m_downloadURL;

    public UpdateManager(String manifestURL, String downloadURL) {
        m_manifestURL = manifestURL;
        m_downloadURL = downloadURL;
    }

    public UpdateManifest getUpdateManifest(String channel) {
        Preconditions.checkNotNull(channel);
        return getRemoteUpdateManifest(channel);
    }

    public URI getDownloadURI(String channel) {
        Preconditions.checkNotNull(channel);
        // The channel goes in as given, without passing through fixChannelName.
        String apkUrl = String.format(m_downloadURL, channel);
        URI uri = null;
        try {
            uri = new URI(apkUrl);
        } catch (URISyntaxException exception) {
            String message = "Syntax error while creating manifest url: " + apkUrl;
            Log.e(TAG, message, exception);
            // Rethrown unchecked, so a bad template ends the call with an exception instead of a
            // null result.
            throw new RuntimeException(message, exception);
        }
        return uri;
    }

    @Nullable
    private UpdateManifest getRemoteUpdateManifest(final String channel) {
        // SUPPORTED_ABIS lists ABIs in order of preference, so index 0 is the device's primary
        // one.
        URI url = getManifestURI(channel, Build.SUPPORTED_ABIS[0]);
        WebServiceConnection connection = null;
        UpdateManifest updateManifest = null;

        try {
            connection = WebServiceConnection.open(url.toString());
            JsonWebServiceRequest request = JsonWebServiceRequest.create(connection, UpdateManifest.class);
            request.addAuthHeader(false);
            updateManifest = (UpdateManifest) request.getJsonResponse().getJsonContent();
        } catch (WebServiceException exception) {
            Log.e(TAG, "Error downloading Update manifest: " + url, exception);
            exception.printStackTrace();
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        return updateManifest;
    }

    public URI getManifestURI(final String channel, String abi) {
        Preconditions.checkNotNull(channel);
        // Example: template "%s/%s.json", channel " Beta " and ABI "arm64-v8a" give
        // "beta/arm64-v8a.json".
        String manifestUrl = String.format(m_manifestURL, fixChannelName(channel), abi);
        URI manifestUri = null;
        try {
            manifestUri = new URI(manifestUrl);
        } catch (URISyntaxException exception) {
            String message = "Syntax error while creating manifest url: " + manifestUrl;
            Log.e(TAG, message, exception);
            throw new RuntimeException(message, exception);
        }
        return manifestUri;
    }

    /* In theory there should only ever be one UpdateService per installed application.
     * com.solvolio.commonlogos.update.UpdateService requires "manifestUri" and "downloadUri" meta-data tags
     * in AndroidManifest.xml which define the manifest url and the download url.
     */
    @Nullable
    public static final UpdateManager create(Context context) {
        try {
            ServiceInfo serviceInfo = ApplicationUtility.findServiceInfo(context, UpdateService.class);
            // Null is returned when no UpdateService declaration is found or the package lookup
            // throws.
            if (serviceInfo != null) {
                String manifestUri = serviceInfo.metaData.getString("manifestUri");
                String downloadUri = serviceInfo.metaData.getString("downloadUri");
                return new UpdateManager(manifestUri, downloadUri);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error creating UpdateManager.", e);
        }
        return null;
    }

    public static String fixChannelName(String channelName) {
        // Null becomes the empty string; Locale.US keeps the lowercase conversion the same on
        // every device locale.
        return channelName != null ? channelName.trim().toLowerCase(Locale.US) : "";
    }
}
