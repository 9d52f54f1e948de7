/*
 * Empty interface; implementing it adds no methods to a type.
 */
package com.solvolio.commonlogos;

public interface IntroFragment {
}
