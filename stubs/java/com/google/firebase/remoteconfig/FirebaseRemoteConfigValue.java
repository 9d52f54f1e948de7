// Stand-in for firebase-config's FirebaseRemoteConfigValue (not served by Maven Central).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
	private final String m_value;
	private final int m_source;

	FirebaseRemoteConfigValue(String value, int source) {
		m_value = value;
		m_source = source;
	}

	public boolean asBoolean() {
		return Boolean.parseBoolean(m_value);
	}

	public int getSource() {
		return m_source;
	}
}
