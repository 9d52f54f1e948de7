/*
 * Declares one method through which a NewPrayerDialog receives its injected dependencies.
 */
package com.solvolio.commonlogos.prayers.view;

public interface NewPrayerDialog_GeneratedInjector {
  void injectNewPrayerDialog(NewPrayerDialog newPrayerDialog);
}
