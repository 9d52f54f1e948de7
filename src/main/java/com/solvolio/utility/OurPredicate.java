package com.solvolio.utility;

import com.google.common.base.Predicate;

/**
 * Base class for Guava predicates, usable wherever a {@link Predicate} is expected.
 */
public abstract class OurPredicate<T> implements Predicate<T> {
}
