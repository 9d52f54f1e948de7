/*
 * Wraps an AppNotificationKind for JSON. Serializing writes the kind's enum name under "kind", and
 * the private JsonCreator rebuilds a notification from that name through valueOf. toString returns
 * that JSON text.
 */
package com.solvolio.commonlogos;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.solvolio.utility.JsonUtility;
import com.solvolio.utility.KeepForProguard;

@KeepForProguard
public class AppNotification {
    private AppNotificationKind m_kind;

    public AppNotification(AppNotificationKind kind) {
        this.m_kind = kind;
    }

    public AppNotificationKind getKind() {
        return this.m_kind;
    }

    @Override
    public String toString() {
        return JsonUtility.toJson(this);
    }

    /**
     * Parses the text into an AppNotificationKind through JsonUtility; the result is the kind
     * itself, not an AppNotification.
     */
    public static AppNotificationKind fromJson(String json) {
        return JsonUtility.fromJson(json, AppNotificationKind.class);
    }

    @JsonProperty("kind")
    private String getKindString() {
        return this.m_kind.name();
    }

    @JsonCreator
    private static AppNotification create(@JsonProperty("kind") String kind) {
        // A name that matches no constant makes valueOf throw IllegalArgumentException, and a null
        // name makes it throw NullPointerException.
        return new AppNotification(AppNotificationKind.valueOf(kind));
    }
}
