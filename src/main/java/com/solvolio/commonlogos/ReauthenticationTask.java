/*
 * Runs account reauthentication for an activity on OurAsyncTask's background path. It passes the
 * activity and the caller's callable unchanged to OurAccountManager.reauthenticate. Cancellation,
 * I/O and authenticator failures are logged and swallowed, and the task yields no result in every
 * case.
 */
package com.solvolio.commonlogos;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.lansavio.account.OurAccountManager;
import com.solvolio.utility.android.OurAsyncTask;

import java.io.IOException;
import java.util.concurrent.Callable;

public class ReauthenticationTask extends OurAsyncTask<Void, Void, Void>
{
    @NonNull private final Activity m_activity;
    /**
     * Passed through untouched to reauthenticate; this class never calls it itself.
     */
    @NonNull private final Callable<Boolean> m_fnCanPrompt;

    public ReauthenticationTask(@NonNull Activity activity, @NonNull Callable<Boolean> fnCanPrompt)
    {
        m_activity = activity;
        m_fnCanPrompt = fnCanPrompt;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        try
        {
            OurAccountManager.getInstance().reauthenticate(m_activity, m_fnCanPrompt);
        }
        catch (OperationCanceledException | IOException | AuthenticatorException e)
        {
            // The error is only logged; nothing reaches the caller, and the method still returns
            // null.
            Log.e("ReauthenticationTask", e.getMessage(), e);
        }
        return null;
    }

}
