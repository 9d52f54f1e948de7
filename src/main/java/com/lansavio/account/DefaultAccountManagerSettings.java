/*
 * Fallback settings with a fixed brand and registration name. They build a cached user-agent
 * string from the device locale and build info, and derive the terms and password-reset URLs from
 * a base that switches with useTest. The package name and consumer credentials throw
 * UnsupportedOperationException, so only code paths that never ask for them can use this class.
 */
package com.lansavio.account;

import java.util.Locale;

class DefaultAccountManagerSettings extends AccountManagerSettings
{
   @Override
   public String getPackageName()
   {
      throw new UnsupportedOperationException();
   }

   @Override
   public String getConsumerToken()
   {
      throw new UnsupportedOperationException();
   }

   @Override
   public String getConsumerSecret()
   {
      throw new UnsupportedOperationException();
   }

   @Override
   public String getUserAgent()
   {
      // The language tag is computed once and cached. For example, English in the US gives en-US,
      // and a locale with an empty country gives just en.
      if (m_rfc2616LanguageTag == null)
      {
         Locale currentLocale = Locale.getDefault();

         String languageTag = currentLocale.getLanguage();
         String countryCode = currentLocale.getCountry();
         m_rfc2616LanguageTag = (countryCode.length() == 0) ?
            languageTag :
            languageTag + "-" + countryCode;
      }

      if (m_userAgent == null)
      {
         // Built from the OS release, the language tag, the device model and the build display id;
         // later calls return the cached string.
         m_userAgent = String.format("(Linux; U; Android %s; %s; %s Build/%s)",
            android.os.Build.VERSION.RELEASE,
            m_rfc2616LanguageTag,
            android.os.Build.MODEL,
            android.os.Build.DISPLAY);
      }

      return m_userAgent;
   }

   @Override
   public String getTermsAndConditionsUrl()
   {
      return getBaseUri() + "terms?brand=" + getBrandName();
   }

   @Override
   public String getPrivacyPolicyUrl()
   {
      // Unlike the terms and password-reset URLs, this one is fixed and ignores useTest.
      return "https://www.solvolio.com/privacy?brand=" + getBrandName();
   }

   @Override
   public String getLostPasswordUrl()
   {
      return getBaseUri() + "passwordreset?brand=" + getBrandName();
   }

   private String getBaseUri()
   {
      // useTest is the inherited default of false unless a subclass overrides it.
      return useTest() ? "https://test.auth.solvolio.com/oauth/v1/" : "https://auth.solvolio.com/oauth/v1/";
   }

   @Override
   public String getBrandName()
   {
      // This overrides the base default, so the brand no longer follows
      // getRegistrationApplicationName.
      return "faithlifestudybible";
   }

   @Override
   public String getRegistrationApplicationName()
   {
      return "AndroidSettings";
   }

   private String m_userAgent;
   private String m_rfc2616LanguageTag;
}
