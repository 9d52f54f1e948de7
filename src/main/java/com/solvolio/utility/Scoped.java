/*
 * Wraps one value of type T, which is read through getValue.
 */
package com.solvolio.utility;

public final class Scoped<T> {

	private T m_value;

	public T getValue() {
		return m_value;
	}

}
