/*
 * Account manager that reads its authentication state from the OurAccountManager singleton; the
 * constructor only logs and keeps no context.
 */
package com.solvolio.commonlogos;

import android.content.Context;
import android.util.Log;

import com.lansavio.account.OurAccountManager;

public class CommonAccountManager extends AccountManagerBase {
    public CommonAccountManager(Context applicationContext) {
        Log.i("CommonAccountManager", "Creating CommonAccountManager singleton");
    }

    @Override
    public boolean isAuthenticated() {
        return OurAccountManager.getInstance().isAuthenticated();
    }

}
