/*
 * Declares one method through which a PrayerListsFragment receives its injected dependencies.
 */
package com.solvolio.commonlogos.prayers.view;

public interface PrayerListsFragment_GeneratedInjector {
  void injectPrayerListsFragment(PrayerListsFragment prayerListsFragment);
}
