/*
 * Declares an empty provider type whose only contract is Closeable.
 */
package com.solvolio.utility.data;

import java.io.Closeable;

public interface IConnectorProvider extends Closeable
{
}
