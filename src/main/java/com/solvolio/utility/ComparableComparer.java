/*
 * Generic interface that declares no methods.
 */
package com.solvolio.utility;

public interface ComparableComparer<T> {
}
