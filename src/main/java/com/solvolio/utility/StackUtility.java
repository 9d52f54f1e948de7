/*
 * Stack helpers that return null for a null or empty stack, where Stack.peek and Stack.pop would
 * throw EmptyStackException.
 */
package com.solvolio.utility;

import java.util.Stack;

public final class StackUtility {

	public static <T> T peekOrNull(Stack<T> stack) {
		return (stack == null || stack.isEmpty()) ? null : stack.peek();
	}

	public static <T> T popOrNull(Stack<T> stack) {
		return (stack == null || stack.isEmpty()) ? null : stack.pop();
	}

	public static <T> Stack<T> newStack() {
		return new Stack<T>();
	}

}
