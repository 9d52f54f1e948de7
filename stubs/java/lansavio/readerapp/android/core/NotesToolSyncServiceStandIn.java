// Stand-in for the .NET host's NotesToolSyncService (the host is not rebuilt): never syncing, anchor updates do nothing.
package lansavio.readerapp.android.core;

import com.solvolio.notestool.INotesToolSyncService;

final class NotesToolSyncServiceStandIn implements INotesToolSyncService {
	@Override
	public boolean isSyncing() {
		return false;
	}

	@Override
	public void updateAnchors() {
	}
}
