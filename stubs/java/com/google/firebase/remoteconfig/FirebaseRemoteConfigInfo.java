// Stand-in for firebase-config's FirebaseRemoteConfigInfo (not served by Maven Central).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {
	private final long m_fetchTimeMillis;
	private final int m_lastFetchStatus;

	FirebaseRemoteConfigInfo(long fetchTimeMillis, int lastFetchStatus) {
		m_fetchTimeMillis = fetchTimeMillis;
		m_lastFetchStatus = lastFetchStatus;
	}

	public long getFetchTimeMillis() {
		return m_fetchTimeMillis;
	}

	public int getLastFetchStatus() {
		return m_lastFetchStatus;
	}
}
