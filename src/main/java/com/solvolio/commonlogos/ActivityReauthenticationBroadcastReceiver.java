/*
 * Listens for broadcasts on behalf of one activity and, on the "Reauthenticate" action, runs a
 * ReauthenticationTask with that activity and the can-prompt callable. At most one task runs at a
 * time: the field is set under the receiver's lock when a task starts and cleared under the same
 * lock in onPostExecute. A broadcast arriving while a task is pending is therefore dropped, and
 * actions other than "Reauthenticate" are only logged.
 */
package com.solvolio.commonlogos;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.Callable;

public class ActivityReauthenticationBroadcastReceiver extends BroadcastReceiver {
    private final Activity m_activity;
    private final Callable<Boolean> m_fnCanPrompt;
    /**
     * Non-null while a task is in flight; read and written only while holding this receiver's
     * monitor.
     */
    private ReauthenticationTask m_reauthenticationTask;

    public ActivityReauthenticationBroadcastReceiver(Activity activity, Callable<Boolean> fnCanPrompt) {
        this.m_activity = activity;
        this.m_fnCanPrompt = fnCanPrompt;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("ActivityReauthenticationBroadcastReceiver", "Activity " + this.m_activity + " got broadcast intent " + intent.getAction());
        if ("Reauthenticate".equals(intent.getAction())) {
            // The lock makes the null check and the assignment one step against the clear in
            // onPostExecute, so two broadcasts cannot both start a task.
            synchronized (this) {
                if (this.m_reauthenticationTask == null) {
                    Log.i("ActivityReauthenticationBroadcastReceiver", "Activity " + this.m_activity + " starting ReauthenticationTask");
                    this.m_reauthenticationTask = new ReauthenticationTask(this.m_activity, this.m_fnCanPrompt) {
                        @Override
                        protected void onPostExecute(Void result) {
                            synchronized (ActivityReauthenticationBroadcastReceiver.this) {
                                ActivityReauthenticationBroadcastReceiver.this.m_reauthenticationTask = null;
                            }
                        }
                    };
                    // The field is assigned before execute, so a clear from onPostExecute can
                    // never be overwritten by this assignment.
                    this.m_reauthenticationTask.execute(new Void[0]);
                }
            }
        }
    }
}
