/*
 * Closeable type for section models, declaring nothing of its own.
 */
package com.solvolio.commonlogos;

import java.io.Closeable;

public interface SimpleSectionModel extends Closeable
{
}
