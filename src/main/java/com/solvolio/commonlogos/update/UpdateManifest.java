/*
 * Holds the update description downloaded as JSON (target package, minimum SDK, version code and
 * name, label and URL) and decides whether it is newer than the installed package. It is
 * Serializable so UpdateService can pass it to UpdateActivity as an intent extra.
 */
package com.solvolio.commonlogos.update;

import android.os.Build;

import com.solvolio.utility.android.PackageManifest;

import java.io.Serializable;
import java.net.URI;

public class UpdateManifest implements Serializable {
    private static final long serialVersionUID = -7730759707384445730L;

    private String m_package;
    /**
     * Nullable: when null, no SDK requirement is applied.
     */
    private Integer m_sdkVersion;
    private Integer m_versionCode;
    private String m_versionName;
    private String m_applicationLabel;
    private URI m_url;

    public UpdateManifest() {
    }

    public String getPackage() {
        return m_package;
    }

    public void setPackage(String packageName) {
        m_package = packageName;
    }

    public Integer getSdkVersion() {
        return m_sdkVersion;
    }

    public void setSdkVersion(Integer sdkVersion) {
        m_sdkVersion = sdkVersion;
    }

    public Integer getVersionCode() {
        return m_versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        m_versionCode = versionCode;
    }

    public String getVersionName() {
        return m_versionName;
    }

    public void setVersionName(String versionName) {
        m_versionName = versionName;
    }

    public String getApplicationLabel() {
        return m_applicationLabel;
    }

    public void setApplicationLabel(String applicationLabel) {
        m_applicationLabel = applicationLabel;
    }

    public URI getUrl() {
        return m_url;
    }

    public void setUrl(URI url) {
        m_url = url;
    }

    public boolean isUpdateToPackage(PackageManifest packageManifest) {
        boolean isUpdate = packageManifest.getPackageName().equals(getPackage());
        // Example: for a matching package, m_sdkVersion 26 on a device at SDK 25 gives false;
        // version code 12 against an installed 11 on SDK 26 or higher gives true. The version code
        // comparison below expects a non-null value.
        if (isUpdate && m_sdkVersion != null) {
            isUpdate = Build.VERSION.SDK_INT >= m_sdkVersion;
        }
        isUpdate = isUpdate && getVersionCode() > packageManifest.getVersionCode();
        return isUpdate;
    }
}
