/*
 * Declares no methods; classes implement it only to be passed as this type.
 */
package com.solvolio.digitallibrary;

public interface ResourceNavigationCallback
{
}
