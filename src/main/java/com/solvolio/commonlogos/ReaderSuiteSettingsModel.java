/*
 * Settings model for this app; it only forwards the application context to SettingsModel.
 */
package com.solvolio.commonlogos;

import android.content.Context;

import androidx.annotation.NonNull;

@SuppressWarnings({ "WeakerAccess" })
public final class ReaderSuiteSettingsModel extends SettingsModel {
	ReaderSuiteSettingsModel(@NonNull Context appContext) {
		super(appContext);


	}
}
