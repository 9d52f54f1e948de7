/*
 * Declares an empty final class with no fields, methods or constructor of its own.
 */
package com.solvolio.commonlogos;

public final class CommonResourceIds
{
}
