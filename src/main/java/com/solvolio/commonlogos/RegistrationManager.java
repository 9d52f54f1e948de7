/*
 * Tracks device and app registration with the account service. Every value lives in a private
 * "registration" SharedPreferences file and is cached in a field on first read. Setters for app
 * name, app version, notification token, device name and OS version compare against the stored
 * value; on a change they persist it and raise a device or app "should register" flag. register()
 * then registers the device before the app, because the app registration sends the device id. A
 * changed device id also raises the app flag. Both flags default to true, so a fresh install
 * registers both.
 */
package com.solvolio.commonlogos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lansavio.account.OurAccountManager;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.solvolio.digitallibrary.IRegistrationManager;
import com.solvolio.digitallibrary.web.AccountService;
import com.solvolio.utility.android.ApplicationUtility;
import com.solvolio.utility.android.CrashUtility;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

final public class RegistrationManager implements IRegistrationManager
{
    private static final String c_appNameKey = "AppName";
    private static final String c_appVersionKey = "AppVersion";
    private static final String c_notificationKey = "NotificationToken";
    private static final String c_registerApp = "RegisterApp";
    private static final String c_registerDevice = "RegisterDevice";
    private static final String c_appId = "AppId";
    private static final String c_deviceId = "DeviceId";
    private static final String c_deviceNameKey = "DeviceName";
    private static final String c_deviceOSKey = "DeviceOS";
    private static final String c_registrationUUID = "RegistrationUUID";
    /**
     * Marks "no id yet" in both the cached fields and the stored ints; register() separately
     * treats 0 from the service as a failed registration.
     */
    private static final int c_unregisteredId = -1;

    private final SharedPreferences m_prefs;

    private String m_appName;
    private String m_appVersion;
    private String m_notificationToken;
    private int m_appId;
    private UUID m_deviceUuid;
    private int m_deviceId;
    private String m_deviceName;
    /**
     * 0 doubles as "not loaded yet", see getOSVersion.
     */
    private int m_osVersion;

    // -------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------

    public RegistrationManager(Context appContext)
    {
        m_prefs = appContext.getSharedPreferences("registration", Context.MODE_PRIVATE);

        m_appId = c_unregisteredId;
        m_deviceId = c_unregisteredId;
    }

    // -------------------------------------------------------------------
    // Public Methods
    // -------------------------------------------------------------------

    public void setAppName(@NonNull String appName)
    {
        Preconditions.checkNotNull(appName);

        // On the first call the stored name is null and equals returns false, so the name is
        // always written once.
        if (!appName.equals(getAppName()))
        {
            m_prefs.edit().putString(c_appNameKey, appName).apply();
            m_appName = appName;
            // A changed app name raises the device flag, not the app flag.
            setShouldRegisterDevice(true);
        }
    }

    public void setAppVersion(@NonNull String appVersion)
    {
        Preconditions.checkNotNull(appVersion);

        if (!appVersion.equals(getAppVersion()))
        {
            m_prefs.edit().putString(c_appVersionKey, appVersion).apply();
            m_appVersion = appVersion;
            // A new version clears the stored token, which also raises the app flag, and then
            // raises the app flag again directly.
            setNotificationToken(null);
            setShouldRegisterApplication(true);
        }
    }

    public String getNotificationToken()
    {
        // While no token is stored, the cache stays null and each call reads the preferences
        // again.
        if (m_notificationToken == null)
            m_notificationToken = m_prefs.getString(c_notificationKey, null);

        return m_notificationToken;
    }

    public void setNotificationToken(String notificationToken)
    {
        String oldToken = getNotificationToken();

        // Objects.equal accepts null on either side; a null token removes the key instead of
        // storing a value.
        if (!Objects.equal(notificationToken, oldToken))
        {
            SharedPreferences.Editor editor = m_prefs.edit();
            if (notificationToken == null)
                editor.remove(c_notificationKey);
            else
                editor.putString(c_notificationKey, notificationToken);
            editor.apply();

            m_notificationToken = notificationToken;
            setShouldRegisterApplication(true);
        }
    }

    public boolean getShouldRegisterApplication()
    {
        // The true default means a missing flag counts as "registration still needed".
        return m_prefs.getBoolean(c_registerApp, true);
    }

    public boolean getShouldRegisterDevice()
    {
        return m_prefs.getBoolean(c_registerDevice, true);
    }

    public int getAppRegistrationId()
    {
        // If nothing is stored, the cache stays at -1 and the next call reads the preferences
        // again.
        if (m_appId == c_unregisteredId)
            m_appId = m_prefs.getInt(c_appId, c_unregisteredId);

        return m_appId;
    }

    @Override
    public int getDeviceRegistrationId()
    {
        if (m_deviceId == c_unregisteredId)
            m_deviceId = m_prefs.getInt(c_deviceId, c_unregisteredId);

        return m_deviceId;
    }

    public UUID getDeviceRegistrationUuid()
    {
        // getSecureAndroidId also writes the UUID to preferences, so later instances load the same
        // value.
        if (m_deviceUuid == null)
            m_deviceUuid = getSecureAndroidId();

        return m_deviceUuid;
    }

    public void setDeviceName(String deviceName)
    {
        // deviceName must not be null, or equals throws NullPointerException.
        if (!deviceName.equals(getDeviceName()))
        {
            m_prefs.edit().putString(c_deviceNameKey, deviceName).apply();
            m_deviceName = deviceName;
            setShouldRegisterDevice(true);
        }
    }

    public String getDeviceName()
    {
        if (m_deviceName == null)
            m_deviceName = m_prefs.getString(c_deviceNameKey, null);
        return m_deviceName;
    }

    public void setOSVersion(int osVersion)
    {
        // Because 0 means "not loaded", setOSVersion(0) with nothing stored sees 0 == 0 and writes
        // nothing.
        if (getOSVersion() != osVersion)
        {
            m_prefs.edit().putInt(c_deviceOSKey, osVersion).apply();
            m_osVersion = osVersion;
            setShouldRegisterDevice(true);
        }
    }

    public void register()
    {
        OurAccountManager accountManager = OurAccountManager.getInstance();
        // Returns without touching the flags, so pending registrations stay flagged and are
        // retried on a later call.
        if (!accountManager.isAuthenticated() || accountManager.isImpersonator())
            return;

        if (getShouldRegisterDevice())
        {
            // Read before registering, so the old and new ids can be compared.
            int oldDeviceId = getDeviceRegistrationId();
            int deviceId = registerDevice();
            // Warns only when a previously stored valid id is replaced by a different non-zero id.
            // For example, old 12 and new 15 is reported; old -1 or new 0 is not.
            if ((oldDeviceId != deviceId) && (oldDeviceId != c_unregisteredId) && (deviceId != 0))
            {
                CrashUtility.reportWarning(
                        Log.ERROR,
                        "RegistrationManager",
                        "Device registered to user " + accountManager.getUserId() + " had old deviceId=" + oldDeviceId + " and received new deviceId=" + deviceId);
            }

            // A 0 result stores nothing and leaves the device flag set, so the next register()
            // tries again. Storing an id clears the device flag and, if the id changed, raises the
            // app flag, so the block below runs in this same call.
            if (deviceId != 0)
                setDeviceRegistrationId(deviceId);
        }

        if (getShouldRegisterApplication())
        {
            AccountService accountService = new AccountService();
            int oldAppId = getAppRegistrationId();
            // Sends whatever device id is stored, which is still -1 if no device registration has
            // succeeded.
            int appId = accountService.createRegistration(getDeviceRegistrationId(), getAppName(), getAppVersion(), getNotificationToken());
            accountService.close();
            if ((oldAppId != appId) && (oldAppId != c_unregisteredId) && (appId != 0))
            {
                CrashUtility.reportWarning(
                        Log.ERROR,
                        "RegistrationManager",
                        "App registered to user " + accountManager.getUserId() + " had old appId=" + oldAppId + " and received new appId=" + appId);
            }

            // As with devices, 0 stores nothing and keeps the app flag set for a retry.
            if (appId != 0)
                setAppRegistrationId(appId);
        }
    }

    // -------------------------------------------------------------------
    // Private Methods
    // -------------------------------------------------------------------

    private String getAppName()
    {
        if (m_appName == null)
            m_appName = m_prefs.getString(c_appNameKey, null);
        return m_appName;
    }

    private String getAppVersion()
    {
        if (m_appVersion == null)
            m_appVersion = m_prefs.getString(c_appVersionKey, null);
        return m_appVersion;
    }

    private int getOSVersion()
    {
        // Like the other caches, a stored value of 0 is indistinguishable from "not loaded", so it
        // is re-read on every call.
        if (m_osVersion == 0)
            m_osVersion = m_prefs.getInt(c_deviceOSKey, 0);
        return m_osVersion;
    }

    private void setShouldRegisterApplication(boolean value)
    {
        m_prefs.edit().putBoolean(c_registerApp, value).apply();
    }

    private void setShouldRegisterDevice(boolean value)
    {
        m_prefs.edit().putBoolean(c_registerDevice, value).apply();
    }

    private void setAppRegistrationId(int value)
    {
        // Throws IllegalArgumentException for 0 or -1, which keeps the "unregistered" marker out
        // of storage.
        Preconditions.checkArgument(value != 0 && value != c_unregisteredId);
        if (getAppRegistrationId() != value)
        {
            m_prefs.edit().putInt(c_appId, value).apply();
            m_appId = value;
        }

        // The flag is cleared even when the id is unchanged, since the service accepted the
        // registration.
        setShouldRegisterApplication(false);
    }

    private void setDeviceRegistrationId(int value)
    {
        Preconditions.checkArgument(
                value != 0 && value != c_unregisteredId,
                "deviceId was " + value + ", cannot be 0 or UNREGISTERED_ID(-1)");
        if (getDeviceRegistrationId() != value)
        {
            m_prefs.edit().putInt(c_deviceId, value).apply();
            m_deviceId = value;
            // The app registration includes the device id, so a new device id means the app must
            // be registered again.
            setShouldRegisterApplication(true);
        }

        setShouldRegisterDevice(false);
    }

    private int registerDevice()
    {
        UUID registrationUUID = getDeviceRegistrationUuid();
        AccountService accountService = new AccountService();
        // Sends the device name, Build.MODEL, the platform "android" and the cached OS version as
        // a string, along with the stable registration UUID.
        int deviceId = accountService.createDevice(
                getDeviceName(),
                Build.MODEL,
                "android",
                String.valueOf(getOSVersion()),
                registrationUUID);
        accountService.close();

        Log.i("RegistrationManager", "Registering device with device id: " + deviceId);
        return deviceId;
    }

    // Uses the cached registration UUID if present, otherwise derives one from ANDROID_ID.
    @SuppressLint("HardwareIds")
    private UUID getSecureAndroidId()
    {
        SharedPreferences prefs = m_prefs;
        // A saved UUID takes precedence, so the id stays the same for the life of the preferences
        // file.
        String id = prefs.getString(c_registrationUUID, null);
        if (id != null)
        {
            return UUID.fromString(id);
        }

        // ANDROID_ID value known to be shared by more than one device
        final String badAndroidDeviceId = "9774d56d682e549c";
        String androidDeviceId = Settings.Secure.getString(ApplicationUtility.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        // The warning is only reported; the same ANDROID_ID is still hashed below.
        if (badAndroidDeviceId.equals(androidDeviceId))
        {
            CrashUtility.reportWarning(Log.WARN, "RegistrationManager", "This device has the poisoned Android Device ID!");
        }

        try
        {
            Log.i("RegistrationManager", "Using system device id");
            // nameUUIDFromBytes gives a name-based UUID, so the same ANDROID_ID always maps to the
            // same UUID.
            UUID uuid = UUID.nameUUIDFromBytes(androidDeviceId.getBytes("utf8"));
            saveToPrefs(prefs, uuid);
            return uuid;
        }
        catch (UnsupportedEncodingException e)
        {
            Log.e("RegistrationManager", "Unsupported encoding exception", e);
        }

        // In the event of outright DeviceId failure(or weirdness), fall back to a
        // random UUID.
        Log.i("RegistrationManager", "Creating new device id");
        UUID uuid = UUID.randomUUID();
        saveToPrefs(prefs, uuid);
        return uuid;
    }

    private void saveToPrefs(SharedPreferences prefs, UUID uuid)
    {
        // commit() writes synchronously, unlike the apply() calls elsewhere, so the UUID is stored
        // before it is returned.
        prefs.edit()
                .putString(c_registrationUUID, uuid.toString())
                .commit();
    }
}
