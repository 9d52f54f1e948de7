/*
 * Notification kinds, each paired with a fixed integer from 1 to 3 that getValue returns;
 * AppNotification's JSON uses the constant name, not this number.
 */
package com.solvolio.commonlogos;

public enum AppNotificationKind {
    ResourceDownloaded(1),
    UnreadNewsItem(2),
    DevelopmentToolsActivationChanged(3);
    
    private int m_value;

    AppNotificationKind(int value) {
        this.m_value = value;
    }

    public int getValue() {
        return this.m_value;
    }
}
