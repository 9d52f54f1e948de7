/*
 * A callback that takes one value and returns nothing.
 */
package com.solvolio.utility;

public interface RunnableOfT<T> {
	public void run(T value);
}
