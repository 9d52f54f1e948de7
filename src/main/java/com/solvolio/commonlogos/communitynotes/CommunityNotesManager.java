/*
 * A single shared instance that announces changes to community notes. notifyNotesModified sends
 * ACTION_COMMUNITY_NOTES_MODIFIED as a local broadcast using the application context. Only
 * receivers registered with LocalBroadcastManager in the same process get it.
 */
package com.solvolio.commonlogos.communitynotes;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solvolio.utility.android.ApplicationUtility;

public final class CommunityNotesManager {

    /**
     * This local broadcast is sent by {@link #notifyNotesModified()} when community notes have
     * been modified.
     */
    public static final String ACTION_COMMUNITY_NOTES_MODIFIED = "CommunityNotesManager.ACTION_COMMUNITY_NOTES_MODIFIED";

    public static CommunityNotesManager getInstance() {
        return s_instance;
    }

    public void notifyNotesModified() {
        Context context = ApplicationUtility.getApplicationContext();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.sendBroadcast(new Intent(ACTION_COMMUNITY_NOTES_MODIFIED));
    }

    /**
     * The constructor is private, and the only instance is created eagerly in s_instance.
     */
    private CommunityNotesManager() {

    }

    private static final CommunityNotesManager s_instance = new CommunityNotesManager();
}
