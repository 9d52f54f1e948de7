/*
 * Lists three feedback levels, each paired with the lowercase string that toString returns and
 * that parsing matches against.
 */
package com.solvolio.digitallibrary;

import android.util.Log;

public enum FeedbackLevel
{
   ALL("all"),
   ANONYMOUS("anonymous"),
   NONE("none");

   private final String m_value;

   private FeedbackLevel(final String value)
   {
      m_value = value;
   }

   @Override
   public String toString()
   {
      return m_value;
   }

   /**
    * Matching is exact and case sensitive, so "All" or null logs an error and yields defaultValue.
    */
   public static FeedbackLevel tryFromStringOrDefault(String strValue, FeedbackLevel defaultValue)
   {
      for (FeedbackLevel value: FeedbackLevel.values()) 
      {
         if (value.toString().equals(strValue))
         {
            return value;
         }
      }
      Log.e(TAG, "Unknown FeedbackLevel value: " + strValue);
      return defaultValue;
   }

   private static final String TAG = "FeedbackLevel";
}
