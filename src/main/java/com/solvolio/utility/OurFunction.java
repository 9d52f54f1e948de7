package com.solvolio.utility;

import com.google.common.base.Function;

/**
 * Base class for anonymous Guava functions, so callers can write {@code new OurFunction<F, T>() {...}}
 * wherever a {@link Function} is expected.
 */
public abstract class OurFunction<F, T> implements Function<F, T> {
}
