/*
 * Static entry point for Kotlin set helpers in which every method only forwards to one of three
 * implementation classes: construction helpers such as emptySet, hashSetOf, linkedSetOf,
 * optimizeReadOnlySet and varargs setOf go to SetsKt__SetsKt, while plus and minus go to
 * SetsKt___SetsKt, which this class also extends.
 */
package kotlin.collections;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public final class SetsKt extends SetsKt___SetsKt {
	public static <T> Set<T> emptySet() {
		return SetsKt__SetsKt.emptySet();
	}

	public static <T> HashSet<T> hashSetOf(T... elements) {
		return SetsKt__SetsKt.hashSetOf(elements);
	}

	public static <T> LinkedHashSet<T> linkedSetOf(T... elements) {
		return SetsKt__SetsKt.linkedSetOf(elements);
	}

	public static <T> Set<T> minus(Set<? extends T> set, Iterable<? extends T> iterable) {
		return SetsKt___SetsKt.minus(set, iterable);
	}

	public static <T> Set<T> minus(Set<? extends T> set, T element) {
		return SetsKt___SetsKt.minus(set, element);
	}

	public static <T> Set<T> optimizeReadOnlySet(Set<? extends T> set) {
		return SetsKt__SetsKt.optimizeReadOnlySet(set);
	}

	public static <T> Set<T> plus(Set<? extends T> set, Iterable<? extends T> iterable) {
		return SetsKt___SetsKt.plus(set, iterable);
	}

	public static <T> Set<T> plus(Set<? extends T> set, T element) {
		return SetsKt___SetsKt.plus(set, element);
	}

	/**
	 * The single-element overload goes to the JVM-specific helper, unlike the varargs form below;
	 * a call with one non-array argument resolves here because fixed-arity methods are tried
	 * first.
	 */
	public static <T> Set<T> setOf(T element) {
		return SetsKt__SetsJVMKt.setOf(element);
	}

	public static <T> Set<T> setOf(T... elements) {
		return SetsKt__SetsKt.setOf(elements);
	}
}
