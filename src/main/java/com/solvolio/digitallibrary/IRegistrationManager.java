package com.solvolio.digitallibrary;

/**
 * Provides information about registered devices.
 */
public interface IRegistrationManager {
    /**
     * Returns the registration ID of this device.
     */
    int getDeviceRegistrationId();
}
