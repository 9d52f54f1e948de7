/*
 * Abstract settings that each app supplies so the shared account code can build service URLs, sign
 * requests with consumer credentials and label registrations. Subclasses must supply the abstract
 * values, while test mode, family images, brand and site name have defaults.
 */
package com.lansavio.account;

/**
 * Provides project-specific settings necessary for the account manager to calculate URL
 * and other app-specific values.
 */
public abstract class AccountManagerSettings
{
   public abstract String getPackageName();

   public abstract String getConsumerToken();
   public abstract String getConsumerSecret();

   public abstract String getUserAgent();

   public abstract String getTermsAndConditionsUrl();
   public abstract String getPrivacyPolicyUrl();
   public abstract String getLostPasswordUrl();

   public boolean useTest() { return false; }

   /**
    * Indicates whether the app family images are shown.
    */
   public boolean showAppFamilyImages() { return true; }

   /**
    * Gets the name of the app to use when registering a new user.
    */
   public abstract String getRegistrationApplicationName();

   /**
    * By default the brand is the registration application name, so a subclass that overrides only
    * that method changes both.
    */
   public String getBrandName()
   {
      return getRegistrationApplicationName();
   }

   public String getSiteName() { return "Lansavio.com"; }
}
