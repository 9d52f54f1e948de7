/*
 * Singleton EnvironmentSetupManager whose ensureSetup does nothing, so any number of calls has no
 * effect.
 */
package com.solvolio.commonlogos;

public final class JavaEnvironmentSetupManager implements EnvironmentSetupManager {

	private static JavaEnvironmentSetupManager s_instance;

	public static JavaEnvironmentSetupManager getInstance() {
		if (s_instance == null) {
			s_instance = new JavaEnvironmentSetupManager();
		}
		return s_instance;
	}

	@Override
	public void ensureSetup() {

	}
}
