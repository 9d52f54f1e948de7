/*
 * Declares no members, so only the implicit public constructor exists, and the final class cannot
 * be subclassed.
 */
package com.solvolio.architecture;

public final class SubscriptionUtility {
}
