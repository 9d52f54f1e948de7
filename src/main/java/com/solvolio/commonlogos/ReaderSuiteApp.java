/*
 * Registers this app's services with the shared service-provider builder when the application
 * attaches its base context, and then loads the native core library. The common Logos providers
 * are added first, then the reader-specific ones, each under a string key with a ServiceCreator
 * that builds the service from the app context. Most creators construct a new object on each
 * create call. The workspace and workspace-snapshot creators instead return the INSTANCE
 * singletons, so every lookup through them gets the same shared object. All of this runs during
 * attachBaseContext, which Android calls before onCreate.
 */
package com.solvolio.commonlogos;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solvolio.commonlogos.resourcedisplay.IReportTypoManager;
import com.solvolio.commonlogos.resourcedisplay.ReportTypoManager;
import com.solvolio.commonlogos.share.IShareManager;
import com.solvolio.commonlogos.share.ShareManager;
import com.solvolio.digitallibrary.JavaResourceHelper;
import com.solvolio.digitallibrary.LogosCoreJniLibrary;
import com.solvolio.workspace.WorkspaceSnapshotManager;
import com.solvolio.workspace.model.WorkspaceManager;

public abstract class ReaderSuiteApp extends OurApp {
	public
	ReaderSuiteApp() {

	}

	// ***********************************************************************
	// Public methods
	// ***********************************************************************

	@Override
	protected void
	attachBaseContext(Context baseContext) {
		// The platform's base-context setup runs first, and the provider registration below
		// follows it.
		super.attachBaseContext(baseContext);

		// The common service set goes in first, and the chained putProvider calls then add the
		// reader-specific keys to the same builder.
		m_logosServiceProviderBuilder
			.putProviders(CommonLogosServices.LOGOS_SERVICES)
			.putProvider("Logos.InAppPurchasingManager", new LogosServices.ServiceCreator() {
				@Override
				public @Nullable InAppPurchasing create(@NonNull Context appContext) { return new InAppPurchasing(); }
			})
			.putProvider("Logos.ViewMediaManager", new LogosServices.ServiceCreator() {
					@Override
					public @Nullable IViewMediaManager create(@NonNull Context appContext) { return new ViewMediaManager(); }
			})
			.putProvider("Logos.ShareManager", new LogosServices.ServiceCreator() {
				@Override
				public @Nullable IShareManager create(@NonNull Context appContext) { return new ShareManager(); }
			})
			.putProvider("Logos.ReportTypoManager", new LogosServices.ServiceCreator() {
				@Override
				public @Nullable IReportTypoManager create(@NonNull Context appContext) { return new ReportTypoManager(); }
			})
			.putProvider("Logos.WorkspaceManager", new LogosServices.ServiceCreator() {
				// This creator returns a singleton instead of a new object, so the service is
				// shared with any other code that uses WorkspaceManager.INSTANCE.
				@Override
				public @Nullable Object create(@NonNull Context appContext) { return WorkspaceManager.INSTANCE; }
			})
			.putProvider("Logos.WorkspaceScreenshotManager", new LogosServices.ServiceCreator() {
				@Override
				public @Nullable Object create(@NonNull Context appContext) { return WorkspaceSnapshotManager.INSTANCE; }
			})
			.putProvider("Logos.JavaResourceHelper", new LogosServices.ServiceCreator() {
				@Override
				public @Nullable Object create(@NonNull Context appContext) { return new JavaResourceHelper(); }
			})
		;

		// Initialize the native library early
		LogosCoreJniLibrary.getInstance();
	}
}
