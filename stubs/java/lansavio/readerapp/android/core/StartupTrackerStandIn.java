// Stand-in for the .NET host's DotNetStartupTrackerWrapper (the host is not rebuilt): holds what is set, runs no timer.
package lansavio.readerapp.android.core;

import com.solvolio.commonlogos.tracking.StartupTracker;

final class StartupTrackerStandIn implements StartupTracker {
	private String m_initialView;
	private boolean m_restoredState;

	@Override
	public void setInitialView(String initialView) {
		m_initialView = initialView;
	}

	@Override
	public String getInitialView() {
		return m_initialView;
	}

	@Override
	public void setRestoredState(boolean restoredState) {
		m_restoredState = restoredState;
	}

	@Override
	public boolean getRestoredState() {
		return m_restoredState;
	}

	@Override
	public boolean getIsTimerRunning() {
		return false;
	}
}
