// Stand-in for the .NET host's DotNetInitializer (the host is not rebuilt): registers plain stand-ins for the services only that side provides.
package lansavio.readerapp.android.core;

import android.content.Context;

import com.solvolio.commonlogos.CommonLogosServices;
import com.solvolio.commonlogos.LogosServices;
import com.solvolio.commonlogos.LogosServicesProviders;
import com.solvolio.dotnet.DotNetInitializer;

import java.util.Locale;

final class Initializer extends DotNetInitializer {
	@Override
	public void initializeCore(Context context) {
	}

	@Override
	public void forceLocale(Locale locale) {
	}

	@Override
	public void registerServices(LogosServicesProviders.Builder builder) {
		// One notes store for the app, as the host keeps one: two threads that both miss the app's service cache
		// each call the provider, and a note saved through the instance that was not cached would be lost.
		NotesApiStandIn notes = new NotesApiStandIn();
		builder.putProvider(CommonLogosServices.KEY_XAMARIN_API, context -> new XamarinApiStandIn())
				.putProvider(CommonLogosServices.KEY_NOTES_API, context -> notes)
				.putProvider(CommonLogosServices.KEY_PRAYER_LIST_API, context -> new PrayerListApiStandIn())
				.putProvider(CommonLogosServices.KEY_NOTES_SYNC_MANAGER, context -> new NotesToolSyncServiceStandIn())
				.putProvider(CommonLogosServices.KEY_NOTES_MILESTONE_CACHE, context -> new NotesToolMilestoneCacheStandIn())
				.putProvider(LogosServices.KEY_STARTUP_TRACKER, context -> new StartupTrackerStandIn());
	}
}
