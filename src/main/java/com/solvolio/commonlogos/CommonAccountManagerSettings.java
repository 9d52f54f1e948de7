/*
 * Supplies the account library's settings from this app: the package name from the context,
 * consumer credentials and registration name from the product configuration, the user agent from
 * HttpUtility, and terms, privacy and lost-password page URLs from the base server address.
 */
package com.solvolio.commonlogos;

import android.content.Context;

import com.lansavio.account.AccountManagerSettings;
import com.solvolio.utility.net.HttpUtility;

public class CommonAccountManagerSettings extends AccountManagerSettings {

    private final Context m_context;
    /**
     * Read once in the constructor, while the consumer token and secret are fetched on every call,
     * so later configuration changes reach only those two.
     */
    private final String m_registrationApplicationName;

    public CommonAccountManagerSettings(Context applicationContext) {
        m_context = applicationContext;
        m_registrationApplicationName = CommonLogosServices.getProductConfiguration().getRegistrationApplicationName();
    }

    @Override
    public String getPackageName() {
        return m_context.getPackageName();
    }

    @Override
    public String getConsumerToken() {
        return CommonLogosServices.getProductConfiguration().getConsumerToken();
    }

    @Override
    public String getConsumerSecret() {
        return CommonLogosServices.getProductConfiguration().getConsumerSecret();
    }

    @Override
    public String getUserAgent() {
        return HttpUtility.getUserAgent();
    }

    @Override
    public String getRegistrationApplicationName() {
        return m_registrationApplicationName;
    }

    @Override
    public String getTermsAndConditionsUrl() {
        // These URLs rely on lansavioServer ending with a slash, since the paths are appended
        // directly; the view=partial query is sent on terms and privacy only.
        return LogosBaseUri.getBaseUri().lansavioServer + "terms?view=partial";
    }

    @Override
    public String getPrivacyPolicyUrl() {
        return LogosBaseUri.getBaseUri().lansavioServer + "privacy?view=partial";
    }

    @Override
    public String getLostPasswordUrl() {
        // Built on each call, so it follows any change in the base URI.
        return LogosBaseUri.getBaseUri().lansavioServer + "forgotpassword";
    }
}
