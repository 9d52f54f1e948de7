/*
 * Declares one method through which a NewPrayerListDialog receives its injected dependencies.
 */
package com.solvolio.commonlogos.prayers.view;

public interface NewPrayerListDialog_GeneratedInjector {
  void injectNewPrayerListDialog(NewPrayerListDialog newPrayerListDialog);
}
