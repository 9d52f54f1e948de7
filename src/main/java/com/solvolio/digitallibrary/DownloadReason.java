package com.solvolio.digitallibrary;

/**
 * This specifies the download reason associated with the download-related task.
 */
public enum DownloadReason {
    /** User initiated library download issued from UI. */
    USER,
    /** User initiated library download which can only occur over Wi-Fi. */
    USER_WIFI_ONLY,
    /** Automatic library download. */
    AUTO,
    /**
     * Reason for the embedded case; it has no description beside it.
     */
    EMBEDDED
}
