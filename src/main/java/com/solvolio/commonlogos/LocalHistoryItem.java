/*
 * Empty final class with no fields or methods; instances carry only their type.
 */
package com.solvolio.commonlogos;

public final class LocalHistoryItem
{
}
