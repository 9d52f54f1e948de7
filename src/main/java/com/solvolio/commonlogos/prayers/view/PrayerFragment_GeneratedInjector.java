/*
 * Declares one method through which a PrayerFragment receives its injected dependencies.
 */
package com.solvolio.commonlogos.prayers.view;

public interface PrayerFragment_GeneratedInjector {
  void injectPrayerFragment(PrayerFragment prayerFragment);
}
