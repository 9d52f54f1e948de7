/*
 * Adds crash reporting, analytics and presentations providers to the service builder once the
 * superclass has attached the base context. In onCreate it then looks up the crash report manager
 * and initializes it with the application. Android calls attachBaseContext before onCreate, so the
 * crash-report provider is registered before that lookup runs.
 */
package com.solvolio.commonlogos;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvolio.commonlogos.reporting.CrashReportManagerBase;
import com.solvolio.commonlogos.signals.PresentationsManager;
import com.solvolio.commonlogos.signals.ReaderSuitePresentationsManager;
import com.solvolio.commonlogos.tracking.AnalyticsTracker;
import com.solvolio.readersuite.ReaderSuiteAppTracker;
import com.solvolio.readersuite.reporting.CrashlyticsCrashReportManager;

public abstract class ReaderSuiteAppJava extends Hilt_ReaderSuiteAppJava {
	public
	ReaderSuiteAppJava() {

	}

	// ***********************************************************************
	// Public methods
	// ***********************************************************************

	@Override
	protected void
	attachBaseContext(Context baseContext) {
		super.attachBaseContext(baseContext);

		m_logosServiceProviderBuilder
				.putProvider("Logos.CrashReportManager", new LogosServices.ServiceCreator() {
					@Override
					public @Nullable CrashReportManagerBase create(@NonNull Context appContext) { return new CrashlyticsCrashReportManager(); }
				})
				.putProvider("Logos.AnalyticsTracker", new LogosServices.ServiceCreator() {
					// The tracker is given the app context passed into create, not this
					// application instance.
					@Override
					public @Nullable AnalyticsTracker create(@NonNull Context appContext) { return new ReaderSuiteAppTracker(appContext); }
				})
				.putProvider(CommonLogosServices.KEY_PRESENTATIONS_MANAGER, new LogosServices.ServiceCreator() {
					// This provider is registered under the shared CommonLogosServices key, not a
					// literal string.
					@Override
					public @Nullable PresentationsManager create(@NonNull Context appContext) { return new ReaderSuitePresentationsManager(appContext); }
				})
		;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The lookup goes through the providers registered in attachBaseContext above.
		CrashReportManagerBase crashReportManager = LogosServices.getCrashReportManager();
		// Initialization is skipped when the lookup returns no manager.
		if (crashReportManager != null) {
			crashReportManager.initialize(this);
		}
	}
}
