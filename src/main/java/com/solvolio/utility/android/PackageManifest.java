/*
 * Reads this app's package name, version code, version name and installer package once through
 * PackageManager, and answers which store installed it. tryCreate is the public entry point. It
 * calls create and turns a NameNotFoundException into a logged, reported null result, so callers
 * must handle null. The store checks compare the recorded installer package against fixed package
 * names. No method changes the fields after construction.
 */
package com.solvolio.utility.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.solvolio.utility.ArrayUtility;

public final class PackageManifest
{
    /**
     * Installer package names that isInstalledFromMarket treats as the platform store.
     */
    public static final String[] ANDROID_MARKET_PACKAGES = new String[]
            { "com.android.vending", "com.google.android.feedback" };

    private final int m_versionCode;
    private final String m_packageName;
    private final String m_versionName;

    private String m_installationSource;

    //region Construction

    public static PackageManifest tryCreate(Context context)
    {
        try
        {
            return create(context);
        }
        catch (NameNotFoundException e)
        {
            Log.e("PackageManifest", "Unable to create PackageManifest.", e);
            CrashUtility.reportCaughtException(e);
        }
        return null;
    }

    //endregion

    //region Properties

    public int getVersionCode()
    {
        return m_versionCode;
    }

    public String getVersionName()
    {
        return m_versionName;
    }

    public String getPackageName()
    {
        return m_packageName;
    }

    public String getInstallationSource()
    {
        return m_installationSource;
    }

    //endregion

    //region Methods

    public boolean isInstalledFrom(String ... packages)
    {
        // A null array fails with NullPointerException; matching the installer against the entries
        // is left to ArrayUtility.isContainedIn.
        Preconditions.checkNotNull(packages);
        return ArrayUtility.isContainedIn(getInstallationSource(), packages);
    }

    public boolean isInstalledFromMarket()
    {
        String source = getInstallationSource();
        // Also true for one extra hard-coded store package; Objects.equal returns false here for a
        // null installer instead of throwing.
        return Objects.equal(source, "com.amazon.venezia")
                || ArrayUtility.isContainedIn(source, ANDROID_MARKET_PACKAGES);
    }

    //endregion

    //region base (Object)

    @Override
    public String toString()
    {
        return
                "PackageManifest[" +
                        "pn=" + m_packageName +
                        ", vn=" + m_versionName +
                        ", vc=" + m_versionCode +
                        ", is=" + m_installationSource + "]";
    }

    //endregion

    private static PackageManifest create(Context context) throws NameNotFoundException
    {
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA | PackageManager.GET_SERVICES);
        // Can be null when no installer is recorded; toString then prints null for it.
        String installationSource = packageManager.getInstallerPackageName(packageName);
        return new PackageManifest(packageName, packageInfo.versionCode, packageInfo.versionName, installationSource);
    }

    private PackageManifest(String packageName, int versionCode, String versionName,
                            String installationSource)
    {
        m_versionCode = versionCode;
        m_packageName = packageName;
        m_installationSource = installationSource;
        m_versionName = versionName;
    }
}
