// Stand-in for the .NET host's PrayerListApi (the host is not rebuilt): there are no prayer lists.
package lansavio.readerapp.android.core;

import com.lansavio.homepageprayerlistapi.IPrayerListApi;
import com.lansavio.homepageprayerlistapi.PrayerListDto;

import java.util.Collections;
import java.util.List;

final class PrayerListApiStandIn implements IPrayerListApi {
	@Override
	public List<PrayerListDto> getPrayerLists() {
		return Collections.emptyList();
	}
}
