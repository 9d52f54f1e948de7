/*
 * Process-wide static access to the application context, package and version data, device build
 * strings and display metrics. init must be called once with the application context before
 * getApplicationContext or the display helpers, which fail a null check otherwise; a second init
 * throws IllegalStateException. The display size category and pixel area are computed lazily and
 * then cached for the life of the process, so later configuration changes do not update them.
 */
package com.solvolio.utility.android;

import android.app.Service;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ServiceInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

import com.google.common.base.Preconditions;

public final class ApplicationUtility {
    private static Context s_app;
    private static String s_packageName;
    private static String s_versionName;
    private static int s_versionCode;
    private static Integer s_displaySize;
    private static Integer s_displaySizePx;

    private ApplicationUtility() {
    }

    public static void init(Context applicationContext) {
        if (s_app != null)
            throw new IllegalStateException();

        s_app = applicationContext;

        s_packageName = applicationContext.getPackageName();

        // If the package lookup fails, the version name stays null and the version code stays 0.
        try {
            PackageInfo info = applicationContext.getPackageManager().getPackageInfo(s_packageName, 0);
            if (info != null) {
                s_versionName = info.versionName;
                s_versionCode = info.versionCode;
            }
        } catch (NameNotFoundException e) {
        }
    }

    public static String getPackageName() {
        return s_packageName;
    }

    public static String getProductVersion() {
        return s_versionName;
    }

    public static int getProductVersionCode() {
        return s_versionCode;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceFirmware() {
        return Build.DISPLAY;
    }

    public static String getABI() {
        // Prefers the first 64-bit ABI, then the first 32-bit one; "Other" is returned when the
        // device lists neither.
        if (Build.SUPPORTED_64_BIT_ABIS.length > 0) {
            return Build.SUPPORTED_64_BIT_ABIS[0];
        } else if (Build.SUPPORTED_32_BIT_ABIS.length > 0) {
            return Build.SUPPORTED_32_BIT_ABIS[0];
        }
        return "Other";
    }

    public static Context getApplicationContext() {
        return Preconditions.checkNotNull(s_app, "ApplicationUtility has not been properly initialized.");
    }

    /**
     * Returns the screen layout size category (Configuration.SCREENLAYOUT_SIZE_*), cached after the first call.
     */
    public static int getDisplaySize() {
        if (s_displaySize == null)
            s_displaySize = Preconditions.checkNotNull(Preconditions.checkNotNull(ApplicationUtility.getApplicationContext().getResources()).getConfiguration()).screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return s_displaySize;
    }

    public static int getDisplaySizePx() {
        if (s_displaySizePx == null) {
            DisplayMetrics metrics = Preconditions.checkNotNull(Preconditions.checkNotNull(ApplicationUtility.getApplicationContext().getResources()).getDisplayMetrics());
            // Stored as width times height, an area rather than a length, e.g. 1080 × 1920 =
            // 2073600; BitmapUtility compares decoded image areas against it.
            s_displaySizePx = metrics.widthPixels * metrics.heightPixels;
        }
        return s_displaySizePx;
    }

    public static boolean isSmallDisplay() {
        // True for the UNDEFINED, SMALL, NORMAL and LARGE categories, so among the defined
        // categories only XLARGE yields false.
        int screenSize = getDisplaySize();
        return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE
                || screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL
                || screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL
                || screenSize == Configuration.SCREENLAYOUT_SIZE_UNDEFINED;
    }

    public static boolean isTallDisplay() {
        // Extra-large displays always count as tall; smaller ones only in portrait
        return !isSmallDisplay() || Configuration.ORIENTATION_PORTRAIT == getApplicationContext().getResources().getConfiguration().orientation;
    }

    public static ServiceInfo findServiceInfo(Context context, Class<? extends Service> service)
            throws NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        // GET_SERVICES is what fills info.services; GET_META_DATA adds each service's meta-data.
        PackageInfo info = packageManager.getPackageInfo(context.getPackageName(),
            PackageManager.GET_SERVICES | PackageManager.GET_META_DATA);
        return findServiceInfo(info, service);
    }

    public static ServiceInfo findServiceInfo(PackageInfo info, Class<? extends Service> service) {
        String fullServiceClassName = service.getName();
        for (ServiceInfo part : info.services) {
            // Manifest names may be fully qualified or start with '.' relative to the package;
            // e.g. ".sync.SyncService" in package org.sample matches org.sample.sync.SyncService.
            // null is returned if no entry matches.
            if (part.name.equals(fullServiceClassName)
                    || (part.name.length() > 0
                            && part.name.charAt(0) == '.'
                            && (info.packageName + part.name).equals(fullServiceClassName))) {
                return part;
            }
        }

        return null;
    }
}
