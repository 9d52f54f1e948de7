/*
 * ListPreference that requires a non-null default and values from its entry list, and keeps its
 * summary set to the chosen entry's label. setValue rejects unknown values and sets the summary.
 * Both public setSummary overloads throw, so only setValue changes the summary. getPersistedString
 * falls back to the default when nothing is stored, and resets and persists the default when a
 * stored value is not in the list.
 */
package com.solvolio.commonlogos.view;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.util.Log;

public class OurListPreference extends ListPreference {
   /**
    * Copy of the value given to setDefaultValue; getPersistedString falls back to it, and
    * onSetInitialValue throws if it was never set.
    */
   private Object m_defaultValue;

   public OurListPreference(Context context) {
      super(context);
   }

   public OurListPreference(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public OurListPreference(Context context, AttributeSet attrs,
      int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   @Override
   public void setDefaultValue(Object value) {
      if (value == null)
         throw new IllegalArgumentException("defaultValue may not be null");
      super.setDefaultValue(value);
      m_defaultValue = value;
   }

   @Override
   public void setValue(String value) {
      int index = findIndexOfValue(value);
      if (index == -1)
         throw new IllegalStateException(
            "Value is not contained in the set of possible values.");
      super.setValue(value);
      // Calls super.setSummary directly because this class's own setSummary overrides throw.
      super.setSummary(getEntries()[index]);
   }

   @Override
   public void setSummary(CharSequence summary) {
      // The summary always shows the selected entry
      throw new UnsupportedOperationException();
   }

   @Override
   public void setSummary(int summary) {
      // The summary always shows the selected entry
      throw new UnsupportedOperationException();
   }

   @Override
   protected String getPersistedString(String defaultReturnValue) {
      String value = super.getPersistedString(defaultReturnValue);
      if (value == null) // No value is stored
         value = (String) m_defaultValue;
      if (findIndexOfValue(value) == -1) // Invalid value is stored
      {
         // Identity comparison: true when value is the m_defaultValue object itself, as after the
         // fallback above when nothing was stored.
         if (value == m_defaultValue)
         // If the default value is bad, there is a coding problem
            throw new IllegalStateException(
               "Default value is not contained within the value set");
         else {
            Log.e("OurListPreference", "Resetting invalid preference value "
               + value + " for key " + getKey());
            value = (String) m_defaultValue; // Reset the value
            // commit writes the reset value synchronously, so the next read finds the default
            // rather than the invalid value.
            getSharedPreferences().edit().putString(getKey(), value).commit(); // Persist the reset value
         }
      }
      return value;
   }

   @Override
   protected void onSetInitialValue(boolean restorePersistedValue,
      Object defaultValue) {
      // Requires setDefaultValue to have been called with a non-null value before the initial
      // value is applied.
      if (m_defaultValue == null) {
         throw new IllegalStateException("Default value may not be null");
      }
      super.onSetInitialValue(restorePersistedValue, defaultValue);
   }
}
