package com.solvolio.utility;

import java.io.Closeable;

/**
 * This class helps with scope based patterns. Create an instance of it so that the code in the action parameter
 * runs once when the scope is closed. This does not work as a stack.
 */
public class Scope implements Closeable {

	private Runnable m_action;

	/**
	 * Designated constructor
	 * @param action The action that will run the first time this instance is closed
	 */
	public Scope(Runnable action) {
		m_action = action;
	}

	@Override
	public synchronized void close() {
		// Synchronized so concurrent closes run the action at most once; if the action throws,
		// m_action stays set and a later close runs it again.
		Runnable action = m_action;

		if (action != null) {
			action.run();
			m_action = null;
		}
	}

}
