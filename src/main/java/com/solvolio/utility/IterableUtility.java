package com.solvolio.utility;

import java.util.Iterator;

public final class IterableUtility
{
	/**
	 * Enumerates over every element in <paramref name="elements"/> until either there are no elements left or
	 * <paramref name="state"/>.IsCancelled() is true.
	 */
	public static <T> void untilCancelled(
			Iterable<T> elements,
			WorkState state,
			RunnableOfT<T> action)
	{
		Iterator<T> iterator = elements.iterator();
		// Cancellation is checked before each element, so an action already running is not
		// interrupted and no further element is taken once cancelled.
		while (!state.isCancelled() && iterator.hasNext())
		{
			action.run(iterator.next());
		}
	}
}
