// Stand-in for firebase-config's FirebaseRemoteConfig (not served by Maven Central): answers the defaults, fetches fail.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
	public static final int VALUE_SOURCE_STATIC = 0;
	public static final int VALUE_SOURCE_DEFAULT = 1;
	public static final int VALUE_SOURCE_REMOTE = 2;

	public static final int LAST_FETCH_STATUS_NO_FETCH_YET = 0;
	public static final int LAST_FETCH_STATUS_FAILURE = 1;

	private static FirebaseRemoteConfig s_instance;

	private final Map<String, FirebaseRemoteConfigValue> m_defaults = new HashMap<>();
	private volatile int m_lastFetchStatus = LAST_FETCH_STATUS_NO_FETCH_YET;

	public static synchronized FirebaseRemoteConfig getInstance() {
		if (s_instance == null)
			s_instance = new FirebaseRemoteConfig();
		return s_instance;
	}

	public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
		for (Map.Entry<String, Object> entry : defaults.entrySet())
			m_defaults.put(entry.getKey(), new FirebaseRemoteConfigValue(String.valueOf(entry.getValue()), VALUE_SOURCE_DEFAULT));
		return Tasks.forResult(null);
	}

	public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
		return Tasks.forResult(null);
	}

	/**
	 * There is no remote config server here, so every fetch fails and only the defaults stay active.
	 */
	public Task<Boolean> fetchAndActivate() {
		m_lastFetchStatus = LAST_FETCH_STATUS_FAILURE;
		return Tasks.forException(new Exception("Remote config is not available"));
	}

	public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
		return new HashMap<>(m_defaults);
	}

	public boolean getBoolean(String key) {
		return getValue(key).asBoolean();
	}

	public synchronized FirebaseRemoteConfigValue getValue(String key) {
		FirebaseRemoteConfigValue value = m_defaults.get(key);
		return value != null ? value : new FirebaseRemoteConfigValue("", VALUE_SOURCE_STATIC);
	}

	public FirebaseRemoteConfigInfo getInfo() {
		return new FirebaseRemoteConfigInfo(-1, m_lastFetchStatus);
	}
}
