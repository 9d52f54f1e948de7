/*
 * A bound service that hands AccountManager the authenticator's binder. One LansavioAuthenticator
 * is created in onCreate and reused for every bind.
 */
package com.lansavio.account;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public final class LansavioAuthenticatorService extends Service {
    private LansavioAuthenticator m_authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        final Context context = this;
        m_authenticator = new LansavioAuthenticator(context);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return m_authenticator.getIBinder();
    }
}
