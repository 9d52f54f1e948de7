/*
 * Declares a marker annotation for types, retained at runtime so reflection can still see it.
 */
package com.solvolio.utility;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface KeepForProguard { }
