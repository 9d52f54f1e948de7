// Stand-in for the .NET host's PlatformMilestoneCache (the host is not rebuilt): keeps nothing.
package lansavio.readerapp.android.core;

import com.solvolio.digitallibrary.Milestone;
import com.solvolio.notestool.INotesToolMilestoneCache;

import java.util.List;

final class NotesToolMilestoneCacheStandIn implements INotesToolMilestoneCache {
	@Override
	public void cache(String resourceId, String resourceVersion, int indexedOffset, int indexedLength, List<Milestone> milestones) {
	}
}
