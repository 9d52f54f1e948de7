/*
 * A callback that takes two values and returns nothing.
 */
package com.solvolio.utility;

public interface RunnableOfT2<T1, T2> {
	public void run(T1 value1, T2 value2);
}
